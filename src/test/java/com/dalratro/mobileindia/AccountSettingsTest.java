/*
 * Drives the settings flow under Robolectric. The drawer's settings item must start
 * SettingActivity, and checking a theme radio button must both store the mode through
 * ThemeSettings and switch AppCompatDelegate's process-wide night mode. A later
 * MyApplication.onCreate must then restore the stored mode. Because the default night mode is
 * static state that outlives a test, resetNightMode puts it back to following the system so that
 * each test starts from the same point.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.dalratro.utils.ThemeSettings;

import org.junit.After;
import org.junit.Test;

public class AccountSettingsTest extends AppTestBase {

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void themeModeIsStoredAppliedAndReappliedAtStart() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent next = nextStarted(main);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = launch(SettingActivity.class, next);
        // The assertions follow at once with no looper idling, so the stored mode and the night
        // mode must both be set within the check call itself.
        settings.themeGroup.check(R.id.rb_theme_on);
        assertEquals("on", new ThemeSettings(settings).getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        settings.themeGroup.check(R.id.rb_theme_off);
        assertEquals("off", new ThemeSettings(settings).getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // The next start: MyApplication applies the stored mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((MyApplication) settings.getApplication()).onCreate();
        // Resetting to follow-system first makes this assertion prove that onCreate applied the
        // last stored value, "off", rather than leaving the earlier mode in place.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aboutEntryOpensAbout() {
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        settings.findViewById(R.id.tv_setting_about).performClick();
        // Robolectric records started activities instead of running them; getNextStartedActivity
        // pops the intent that the click produced.
        assertEquals(AcitivityAbout.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
