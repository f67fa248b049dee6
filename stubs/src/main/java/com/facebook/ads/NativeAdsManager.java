// Stand-in for Audience Network's NativeAdsManager (not the SDK): loadAds makes the requested
// number of NativeAd objects here and then calls its Listener's onAdsLoaded, posted on the main
// looper; nextNativeAd hands them out in turn, starting again after the last.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ads.clear();
            next = 0;
            for (int i = 1; i <= numAdsRequested; i++)
                ads.add(new NativeAd(i));
            // onAdError is never called here; the SDK calls it when a load fails.
            if (listener != null)
                listener.onAdsLoaded();
        });
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty())
            return null;
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
