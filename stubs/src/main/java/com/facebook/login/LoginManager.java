// Stand-in for the Facebook SDK's LoginManager (not the SDK): only logOut(), which has no session
// to end, since AccessToken.getCurrentAccessToken() is always null here.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
