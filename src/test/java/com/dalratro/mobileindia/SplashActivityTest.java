/*
 * Tests the paths SplashActivity takes at start. On a first run it fetches app details, stores
 * them and opens LoginActivity. On later runs it opens MainActivity after a delay, signing in
 * again first when a login is stored. With no network, or with a refused answer, it shows an alert
 * dialog, which latestDialog and text read.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.DatabaseHelper;
import com.dalratro.utils.ThemeSettings;
import com.sun.net.httpserver.HttpServer;

import app.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstRunFetchesAndStoresAppDetailsThenOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertNotNull(splash.findViewById(R.id.progressbar_login));
        idleFor(500);
        Intent next = nextStarted(splash);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("from"));
        // Clearing adSettings and loading it back through DatabaseHelper proves the details were
        // stored, not only held in memory.
        String appName = AppConfig.adSettings.getAppName();
        AppConfig.adSettings = null;
        new DatabaseHelper(RuntimeEnvironment.getApplication()).loadAppDetails();
        assertEquals(appName, AppConfig.adSettings.getAppName());
    }

    @Test
    public void laterStartSignedOutOpensMainAfterTheDelay() {
        new ThemeSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // Nothing has started at 2000 ms and MainActivity has by 2600 ms, so the delay falls
        // between the two.
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in through LoginActivity, forgets the user as a new process would, and starts again. */
    @Test
    public void laterStartSignedInLogsInAgainWithTheStoredLogin() {
        new ThemeSettings(RuntimeEnvironment.getApplication()).setFirstRun(false);
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("from", "app"));
        login.emailInput.setText("demo@example.com");
        login.passwordInput.setText("demo123");
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        // Blanking the user and the flag leaves only what the login stored, so the splash must
        // bring back id 1 and the name from it.
        AppConfig.userInfo = new UserInfo("", "", "", "", "", "", "normal");
        AppConfig.isLoggedIn = false;

        SplashActivity splash = launch(SplashActivity.class, new Intent());
        idleFor(500);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("1", AppConfig.userInfo.getId());
        assertEquals("Demo User", AppConfig.userInfo.getName());
        assertTrue(AppConfig.isLoggedIn);
    }

    @Test
    public void noNetworkOffersTryAgainAndExit() {
        // Offline, the dialog's title is the connection error and its positive button exits.
        setOnline(false);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        idleFor(500);
        AlertDialog dialog = latestDialog();
        assertEquals(splash.getString(R.string.err_internet_not_conn), text(dialog, R.id.alertTitle));
        assertEquals(splash.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Back online, the negative button tries again; since this is a first run, it goes on to
        // LoginActivity.
        setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /** The stand-in answers "-1" only to a bad sign, which the app never sends: a one-answer server stands in here. */
    @Test
    public void unauthorisedAnswerShowsItsDialogAndExits() throws Exception {
        HttpServer fake = oneAnswerServer("{\"status\":\"1\",\"code\":\"-1\",\"message\":\"Bad sign\"}");
        try {
            SplashActivity splash = launch(SplashActivity.class, new Intent());
            idleFor(500);
            // The dialog appears only once the answer is read, so the test waits for it.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = latestDialog();
            assertEquals(splash.getString(R.string.error_unauth_access), text(dialog, R.id.alertTitle));
            assertEquals("Bad sign", text(dialog, android.R.id.message));
            // Only the positive button is shown; it finishes the splash without starting another
            // screen.
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(splash::isFinishing);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            fake.stop(0);
        }
    }

    /**
     * Fails unless the latest dialog is still showing, then casts it to the androidx AlertDialog.
     */
    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
