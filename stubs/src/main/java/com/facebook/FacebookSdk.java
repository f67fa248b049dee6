// Stand-in for the Facebook SDK's FacebookSdk (not the SDK): sdkInitialize only records that it ran.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    @Deprecated
    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
