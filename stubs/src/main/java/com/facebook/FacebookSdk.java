// Stand-in for the Facebook SDK's FacebookSdk (not the SDK): sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    @Deprecated
    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}
