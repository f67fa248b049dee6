// Stand-in for the Facebook SDK's AccessToken (not the SDK): there is never a signed-in Facebook
// user here, so getCurrentAccessToken() is always null.
package com.facebook;

/**
 * Unlike the SDK class, this stub has no public constructor and no token fields.
 */
public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
