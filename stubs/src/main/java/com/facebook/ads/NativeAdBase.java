// Stand-in for Audience Network's NativeAdBase (not the SDK): the texts of a native ad, set here
// from its placement id and a number (nothing comes from a network).
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase {
    private final String placementId;
    private final String advertiserName, bodyText, socialContext, callToAction;
    private boolean destroyed;

    NativeAdBase(Context context, String placementId, int number) {
        this.placementId = placementId;
        this.advertiserName = "Stand-in advertiser " + number;
        this.bodyText = "Body text of stand-in ad " + number;
        this.socialContext = "Stand-in social context";
        this.callToAction = "Install";
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void destroy() {
        destroyed = true;
    }

    /** Stand-in only: whether destroy() was called. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
