// Stand-in for AdMob's AdLoader (not the SDK): loadAd/loadAds make that many UnifiedNativeAd
// objects here (headline, body, call to action, etc.; nothing comes from a network) and hand each
// to the listener given to forUnifiedNativeAd, posted on the main looper as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private static int served;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.nativeListener = builder.nativeListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < maxNumberOfAds; i++) {
                served++;
                if (nativeListener != null)
                    nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Stand-in ad " + served,
                            "Body text of stand-in ad " + served, "Install", "Stand-in advertiser",
                            "Google Play", "Free", 4.5));
            }
            loading = false;
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
