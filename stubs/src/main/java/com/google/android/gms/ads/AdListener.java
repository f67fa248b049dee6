// Stand-in for AdMob's AdListener (not the SDK): the callbacks an AdLoader would report to. The
// stand-in AdLoader never calls it; onAdFailedToLoad does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
