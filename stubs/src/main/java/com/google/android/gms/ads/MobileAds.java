// Stand-in for AdMob's MobileAds (not the SDK): initialize only records that it was called.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void initialize(Context context, String applicationCode) {
        initialized = true;
    }

    /** Stand-in only: whether initialize was called in this process. */
    public static boolean isInitialized() {
        return initialized;
    }
}
