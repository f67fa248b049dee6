// Stand-in for AdMob's UnifiedNativeAd (not the SDK): a native ad holding the texts it was made
// with and a plain coloured icon. AdLoader makes these; destroy() does nothing.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    private final String headline, body, callToAction, advertiser, store, price;
    private final Double starRating;

    public UnifiedNativeAd(String headline, String body, String callToAction, String advertiser,
                           String store, String price, Double starRating) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.store = store;
        this.price = price;
        this.starRating = starRating;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    /**
     * The SDK's getIcon gives null when an ad has no icon; this one never does, and it makes a new
     * Image, and a new solid drawable, on every call.
     */
    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(66, 133, 244));
            }
        };
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
