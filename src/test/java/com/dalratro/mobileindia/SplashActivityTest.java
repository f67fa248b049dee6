package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;


import com.dalratro.utils.AppConfig;
import com.dalratro.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstRunFetchesAndStoresAppDetailsThenOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertNotNull(splash.findViewById(R.id.progressbar_login));
        idleFor(500);
        Intent next = nextStarted(splash);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("from"));
        String appName = AppConfig.adSettings.getAppName();
        AppConfig.adSettings = null;
        new DatabaseHelper(RuntimeEnvironment.getApplication()).loadAppDetails();
        assertEquals(appName, AppConfig.adSettings.getAppName());
    }
}
