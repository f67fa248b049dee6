/*
 * Opens the about screen and checks every detail it shows, first online and then after going
 * offline.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalratro.utils.AppConfig;

import org.junit.Test;

public class AccountAboutTest extends AppTestBase {

    private static AcitivityAbout open() {
        AcitivityAbout about = launch(AcitivityAbout.class, new Intent());
        // The activity is handed back only after its app name text has appeared, which marks the
        // details as filled in.
        waitFor(() -> "Mobile India Quotes".contentEquals(about.appNameView.getText()));
        return about;
    }

    private static void assertShown(AcitivityAbout about) {
        assertEquals("Mobile India Quotes", about.appNameView.getText().toString());
        assertEquals("1.0", about.versionView.getText().toString());
        assertEquals("support@example.com", about.emailView.getText().toString());
        assertEquals("https://www.example.com", about.websiteView.getText().toString());
        assertEquals("Dalratro", about.companyView.getText().toString());
        assertEquals("+91 11 2345 6789", about.contactView.getText().toString());
        // Each detail's card must be visible, not only have its text set.
        for (View card : new View[]{about.emailCard, about.websiteCard, about.companyCard, about.contactCard})
            assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void onlineShowsTheFetchedDetails() {
        AcitivityAbout about = open();
        assertShown(about);
        waitFor(() -> about.logoView.getDrawable() != null);
    }

    @Test
    public void offlineShowsTheDetailsSavedOnline() {
        open();
        // With adSettings cleared and the network off, the second open can only show what the
        // first, online open saved.
        AppConfig.adSettings = null;
        setOnline(false);
        assertShown(open());
    }
}
