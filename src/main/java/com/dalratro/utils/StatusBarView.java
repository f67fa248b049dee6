/*
 * A view that takes the full given width and exactly the height of the top system window inset,
 * serving as a status-bar-sized spacer. On API 21 and later it asks for a fullscreen layout so
 * that insets reach it, then records the top inset and consumes the insets.
 */
package com.dalratro.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {

    private int statusBarHeight;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = insets.getSystemWindowInsetTop();
            insets = insets.consumeSystemWindowInsets();
        }

        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. Until insets are applied, statusBarHeight is 0 and the view
        // measures to zero height.
        setMeasuredDimension(width, statusBarHeight);
    }
}
