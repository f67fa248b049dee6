// Stand-in for Audience Network's AdError (not the SDK): only the type NativeAdsManager.Listener's
// onAdError takes; none is made here.
package com.facebook.ads;

public class AdError {
    private AdError() {
    }
}
