package com.dalratro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: theme mode, first run and the saved login that SplashActivity replays
 * at start.
 */
public class ThemeSettings {

    private SharedPreferences preferences;

    public ThemeSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * "system", "on" (dark) or "off" (light); MyApplication applies it at start.
     */
    public String getThemeMode() {
        return preferences.getString("theme_mode", "system");
    }

    public void setThemeMode(String mode) {
        preferences.edit().putString("theme_mode", mode).apply();
    }

    public boolean isFirstRun() {
        return preferences.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean("first_run", firstRun).apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * "normal", "google" or "facebook".
     */
    public String getLoginType() {
        return preferences.getString("login_type", "");
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public String getLoginEmail() {
        return preferences.getString("device_id", "");
    }

    public String getLoginPassword() {
        return preferences.getString("user_email", "");
    }

    /**
     * Saves a login and marks the user as logged in. SplashActivity re-sends the e-mail and
     * password of a normal login to user_login; a social login stores its token.
     */
    public void saveLogin(String loginType, String email, String password, String token) {
        preferences.edit()
                .putString("login_type", loginType)
                .putString("device_id", email)
                .putString("user_email", password)
                .putString("token", token)
                .putBoolean("logged_in", true)
                .apply();
    }
}
