/*
 * A ViewPager that, before taking a horizontal drag, asks a PannableView child whether it can pan
 * that way. Panned content therefore moves first, and the pager swipes only when the view cannot
 * pan.
 */
package com.dalratro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof PannableView) {
            // dx is negated, as in ViewPager's own check. checkV and the view's children are not
            // consulted on this branch.
            return ((PannableView) v).canPanHorizontally(-dx);
        }
        else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
