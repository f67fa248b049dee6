// Stand-in for Audience Network's NativeAdBase (not the SDK): the texts of a native ad, set here
// from a number (nothing comes from a network).
package com.facebook.ads;

public abstract class NativeAdBase {
    private final String advertiserName, bodyText, socialContext, callToAction;

    NativeAdBase(int number) {
        this.advertiserName = "Stand-in advertiser " + number;
        this.bodyText = "Body text of stand-in ad " + number;
        this.socialContext = "Stand-in social context";
        this.callToAction = "Install";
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
}
