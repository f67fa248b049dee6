/*
 * Runs once per process before any activity. It starts the OneSignal push SDK, replaces
 * StrictMode's VM policy, runs the local database setup, initializes the Facebook SDK and applies
 * the stored night mode.
 */
package com.dalratro.mobileindia;

import android.app.Application;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.dalratro.utils.DatabaseHelper;
import com.dalratro.utils.ThemeSettings;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.Builder oneSignal = OneSignal.startInit(this);
        // Notifications that arrive while the app is open are still shown as system notifications.
        oneSignal.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignal.init();

        // An empty builder yields a VM policy with no detections or penalties. This turns off VM
        // checks such as exposed file URIs for the whole process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        // Opening the writable database creates the file when missing. The explicit onCreate call
        // then runs the helper's setup on every launch, not just the first.
        databaseHelper.onCreate(databaseHelper.getWritableDatabase());

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        ThemeSettings theme = new ThemeSettings(this);
        applyThemeMode(theme.getThemeMode());
    }

    /**
     * Applies a stored theme mode; SettingActivity calls it when the mode changes.
     */
    static void applyThemeMode(String sMode) {
        // Any string other than the three cases leaves the night mode unchanged. A null mode
        // throws NullPointerException, because a switch on a String dereferences it.
        switch (sMode) {
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }
}
