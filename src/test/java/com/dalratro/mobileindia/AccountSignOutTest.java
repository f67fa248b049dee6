/*
 * Checks the drawer's sign-in item as a toggle. After a real login through LoginActivity,
 * MainActivity shows the item with the logout title and makes the profile entry visible. The first
 * tap signs out: it clears the user id, the static logged-in flag and the flag ThemeSettings
 * keeps, then flips the menu back. Only the second tap starts LoginActivity, carrying from=app.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.ThemeSettings;

import org.junit.Test;

public class AccountSignOutTest extends AppTestBase {

    @Test
    public void drawerSignsOutThenOpensLogin() {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("from", "app"));
        login.emailInput.setText("demo@example.com");
        login.passwordInput.setText("demo123");
        login.loginButton.performClick();
        // Waiting until LoginActivity finishes lets its asynchronous login complete, so the
        // signed-in state is in place before MainActivity builds its menu.
        waitFor(login::isFinishing);

        MainActivity main = launch(MainActivity.class, new Intent());
        Menu menu = main.navigationView.getMenu();
        assertEquals(main.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());

        menu.performIdentifierAction(R.id.nav_login, 0);
        assertEquals(main.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals("", AppConfig.userInfo.getId());
        assertFalse(AppConfig.isLoggedIn);
        assertFalse(new ThemeSettings(main).isLoggedIn());

        // Now signed out, the same item starts the login screen instead of toggling again.
        menu.performIdentifierAction(R.id.nav_login, 0);
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("app", next.getStringExtra("from"));
    }
}
