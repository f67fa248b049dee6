/*
 * Submits the forgot-password form and reads the reply from the alert dialog, or from the toast
 * when the field is blank.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountForgotPasswordTest extends AppTestBase {

    private static String send(ForgotPasswordActivity forgot, String email) {
        forgot.emailField.setText(email);
        forgot.forgotButton.performClick();
        // The reply dialog comes after the request, so the click alone does not show it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissed before reading, so the next send waits for its own dialog; its message view
        // can still be read.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void knownAndUnknownEmailsShowTheServerMessage() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent());
        assertEquals("A password reset mail has been sent to demo@example.com", send(forgot, "demo@example.com"));
        assertEquals("Email not found", send(forgot, "nobody@example.com"));
    }

    @Test
    public void emptyEmailAsksForOne() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent());
        // Spaces only count as no e-mail.
        forgot.emailField.setText("  ");
        forgot.forgotButton.performClick();
        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        // A blank field stops before any reply dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
