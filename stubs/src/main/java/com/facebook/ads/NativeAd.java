// Stand-in for Audience Network's NativeAd (not the SDK): a NativeAdBase whose
// registerViewForInteraction does nothing; clicks do nothing.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    NativeAd(int number) {
        super(number);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }
}
