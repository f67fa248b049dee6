/*
 * Drives LoginActivity through real submits: a good sign-in sets AppConfig and the saved
 * ThemeSettings, then opens MainActivity or just closes depending on the from extra, while blank
 * fields and a wrong password keep the user on the screen.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ThemeSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends AppTestBase {

    /**
     * Launches with the given from extra, fills both fields and clicks sign in; callers wait for
     * any reply themselves.
     */
    private static LoginActivity submit(String from, String email, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("from", from));
        login.emailInput.setText(email);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void signInFromFirstRunOpensMainAndFromAScreenReturnsToIt() {
        // An empty from is the first-run path, which goes on to MainActivity.
        LoginActivity login = submit("", "demo@example.com", "demo123");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1", AppConfig.userInfo.getId());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Read back through a new ThemeSettings, so the login is in the preferences that
        // SplashActivity replays.
        ThemeSettings saved = new ThemeSettings(login);
        assertTrue(saved.isLoggedIn());
        assertEquals("normal", saved.getLoginType());

        LoginActivity fromApp = submit("app", "demo@example.com", "demo123");
        // Coming from a screen, the activity closes itself and starts nothing.
        waitFor(fromApp::isFinishing);
        assertNull(shadowOf(fromApp).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivity login = submit("", "", "");
        assertEquals(login.getString(R.string.enter_email), login.emailInput.getError().toString());
        // Errors come one at a time: the password error shows only once the e-mail is filled.
        login.emailInput.setText("demo@example.com");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.enter_password), login.passwordInput.getError().toString());
        // Blank fields stop before any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = submit("", "demo@example.com", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wrong password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The failed login neither closes the screen nor sets the logged-in flag.
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.isLoggedIn);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksOpenRegisterForgotPasswordAndMain() {
        // Each link is checked by the activity it starts, one after another.
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("from", ""));
        login.registerLink.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.forgotLink.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.skipLink.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
