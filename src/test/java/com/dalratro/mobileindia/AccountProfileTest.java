/*
 * Signs in, picks Profile in the main drawer and checks that the profile screen shows that user's
 * name, e-mail and phone.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class AccountProfileTest extends AppTestBase {

    @Test
    public void drawerOpensTheSignedInUsersProfile() {
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Intent next = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());

        // The intent the drawer started is launched as it is, so the profile gets any extras
        // MainActivity put in it.
        ProfileActivity profile = launch(ProfileActivity.class, next);
        waitFor(() -> profile.nameView.getText().length() > 0);
        assertEquals("Demo User", profile.nameView.getText().toString());
        assertEquals("demo@example.com", profile.emailView.getText().toString());
        assertEquals("+91 98765 43210", profile.phoneView.getText().toString());
    }
}
