// Stand-in for AdMob's formats.MediaView (not the SDK): an empty FrameLayout where an ad's media
// would be shown; it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
