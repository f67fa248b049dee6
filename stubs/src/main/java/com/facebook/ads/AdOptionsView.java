// Stand-in for Audience Network's AdOptionsView (not the SDK): the "AdChoices" corner of a native
// ad, here a LinearLayout with a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        label.setTextSize(10);
        addView(label);
    }
}
