/*
 * Exercises RegisterActivity: a full sign-up with a picked picture leads to the login screen and
 * to a user with a picture, each invalid field gets its own error, and a taken e-mail is reported
 * on the e-mail field.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.dalratro.utils.AppConfig;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AccountRegisterTest extends AppTestBase {

    /**
     * Launches a fresh register screen and fills all five fields without submitting.
     */
    private static RegisterActivity fill(String name, String email, String password, String confirm, String phone) {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        register.nameInput.setText(name);
        register.emailInput.setText(email);
        register.passwordInput.setText(password);
        register.confirmPasswordInput.setText(confirm);
        register.phoneInput.setText(phone);
        return register;
    }

    @Test
    public void registersWithPictureThenSignsIn() throws Exception {
        RegisterActivity register = fill("New User", "new@example.com", "secret", "secret", "12345");
        // A real 8x8 PNG in the cache dir gives the picker result a file the activity can read.
        File png = new File(register.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted up front so that clicking the picture starts the picker.
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.profileImage.performClick();
        // Answers the picker intent that the click started with the PNG's file URI, as if the user
        // had picked it.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        register.registerButton.performClick();

        Intent next = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // An empty from sends the later login down the first-run path.
        assertEquals("", next.getStringExtra("from"));
        assertTrue(register.isFinishing());

        LoginActivity login = launch(LoginActivity.class, next);
        login.emailInput.setText("new@example.com");
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        assertEquals("New User", AppConfig.userInfo.getName());
        // A non-empty picture value shows the upload went through with the sign-up.
        assertFalse(AppConfig.userInfo.getDp().isEmpty());
    }

    @Test
    public void eachInvalidFieldShowsItsMessage() {
        // Fields are then filled one by one in the order the form checks them, so each click shows
        // exactly the next error.
        RegisterActivity r = fill("", "", "", "", "");
        check(r, r.nameInput, R.string.enter_name);
        r.nameInput.setText("New User");
        check(r, r.emailInput, R.string.enter_email);
        // There is no @ here, so the format check fails rather than the empty one.
        r.emailInput.setText("new example.com");
        check(r, r.emailInput, R.string.error_invalid_email);
        r.emailInput.setText("new@example.com");
        check(r, r.passwordInput, R.string.enter_password);
        // A trailing space is refused, not trimmed.
        r.passwordInput.setText("secret ");
        check(r, r.passwordInput, R.string.pass_end_space);
        r.passwordInput.setText("secret");
        check(r, r.confirmPasswordInput, R.string.enter_cpassword);
        r.confirmPasswordInput.setText("other");
        check(r, r.confirmPasswordInput, R.string.pass_nomatch);
        r.confirmPasswordInput.setText("secret");
        check(r, r.phoneInput, R.string.enter_phone);
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void takenEmailPutsTheErrorOnTheEmailField() {
        RegisterActivity register = fill("Other", "demo@example.com", "secret", "secret", "12345");
        register.registerButton.performClick();
        // The taken-e-mail error appears only after the server's reply.
        waitFor(() -> register.emailInput.getError() != null);
        assertEquals(register.getString(R.string.email_already_regis), register.emailInput.getError().toString());
        assertFalse(register.isFinishing());
    }

    /**
     * Clicks register and compares the field's error; String.valueOf turns a missing error into a
     * mismatch against "null" instead of a NullPointerException, and clearing the error lets the
     * next check start clean.
     */
    private static void check(RegisterActivity register, EditText field, int message) {
        register.registerButton.performClick();
        assertEquals(register.getString(message), String.valueOf(field.getError()));
        field.setError(null);
    }
}
