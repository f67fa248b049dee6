// Stand-in for AdMob's banner AdView (not the SDK): a FrameLayout that, once loadAd runs, shows a
// plain "Ad" label of the set size (posted on the main looper). Like the SDK, loadAd needs the ad
// size and ad unit id set first.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private TextView label;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (label == null) {
                label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                float density = getResources().getDisplayMetrics().density;
                int w = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
                int h = (int) ((adSize.getHeight() > 0 ? adSize.getHeight() : 50) * density);
                addView(label, new LayoutParams(w, h, Gravity.CENTER));
            }
        });
    }
}
