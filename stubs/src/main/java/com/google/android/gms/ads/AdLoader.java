// Stand-in for AdMob's AdLoader (not the SDK): loadAds makes that many UnifiedNativeAd
// objects here (headline, body, call to action, etc.; nothing comes from a network) and hands each
// to the listener given to forUnifiedNativeAd, posted on the main looper as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private static int served;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

    private AdLoader(Builder builder) {
        this.nativeListener = builder.nativeListener;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < maxNumberOfAds; i++) {
                served++;
                if (nativeListener != null)
                    nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Stand-in ad " + served,
                            "Body text of stand-in ad " + served, "Install", "Stand-in advertiser",
                            "Google Play", "Free", 4.5));
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /**
         * The listener is dropped here; the SDK reports failed loads to it.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
