// Stand-in for Audience Network's MediaView (not the SDK): an empty RelativeLayout where an ad's
// media or icon would be shown; it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
