// Stand-in for Audience Network's NativeAd (not the SDK): a NativeAdBase that remembers the views
// registered for interaction; clicks do nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this(context, placementId, 1);
    }

    NativeAd(Context context, String placementId, int number) {
        super(context, placementId, number);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /** Stand-in only: the view last passed to registerViewForInteraction. */
    public View getRegisteredView() {
        return registeredView;
    }
}
