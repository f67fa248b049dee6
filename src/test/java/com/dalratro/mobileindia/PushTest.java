/*
 * Tests a start from a push notification. OneSignal must be started with its in-focus display set
 * to Notification. A QuotesByCategory opened normally just finishes on back. A SplashActivity
 * started with "ispushnoti" sets AppConfig.fromPushNotification and, after its delay, opens
 * QuotesByCategory for AppConfig.selectedCategory. That screen's back starts MainActivity and
 * resets both statics.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ThemeSettings;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    @After
    public void clearPush() {
        // These statics outlive a test, so they are reset here even when an assertion fails
        // midway.
        AppConfig.fromPushNotification = false;
        AppConfig.selectedCategory = "0";
    }

    @Test
    public void pushStartOpensItsCategoryWhoseBackReturnsToMain() {
        assertTrue(OneSignal.isStarted());
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.getInFocusDisplayOption());

        // Without a push start the category's back just closes it.
        QuotesByCategory plain = launch(QuotesByCategory.class, new Intent().putExtra("pos", 1).putExtra("cid", "4"));
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());

        // The notification's category, as the push leaves it, opened from a start with "ispushnoti".
        new ThemeSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
        AppConfig.selectedCategory = "4";
        SplashActivity splash = launch(SplashActivity.class, new Intent().putExtra("ispushnoti", true));
        assertTrue(AppConfig.fromPushNotification);
        // 2500 ms covers the splash delay before it starts the next screen.
        idleFor(2500);
        Intent category = nextStarted(splash);
        assertEquals(QuotesByCategory.class.getName(), category.getComponent().getClassName());
        assertEquals("4", category.getStringExtra("cid"));

        // The started intent is launched as it is, so the category screen runs with the push state
        // set above.
        QuotesByCategory byCategory = launch(QuotesByCategory.class, category);
        byCategory.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(byCategory).getComponent().getClassName());
        assertTrue(byCategory.isFinishing());
        assertFalse(AppConfig.fromPushNotification);
        assertEquals("0", AppConfig.selectedCategory);
    }
}
