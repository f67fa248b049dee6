package com.dalratro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendedViewPagerTest {

    @Test
    public void asksAPannableViewBeforePaging() {
        Context context = RuntimeEnvironment.getApplication();
        int[] asked = new int[1];
        // Records the direction asked; this view can pan only in the positive direction.
        PannableView zoomed = new PannableView(context) {
            @Override
            public boolean canPanHorizontally(int direction) {
                asked[0] = direction;
                return direction > 0;
            }
        };
        ExtendedViewPager pager = new ExtendedViewPager(context, null);
        // A drag to the left (dx < 0) pages forward unless the image has more to show on the right.
        assertTrue(pager.canScroll(zoomed, false, -12, 5, 5));
        // The view is asked about the opposite sign of dx: a dx of -12 asks about 12.
        assertEquals(12, asked[0]);
        assertFalse(pager.canScroll(zoomed, false, 12, 5, 5));
        assertEquals(-12, asked[0]);
        // An image that is not zoomed lets the pager turn the page; other views are the ViewPager's.
        assertFalse(pager.canScroll(new PannableView(context), false, -12, 5, 5));
        assertFalse(pager.canScroll(new View(context), false, -12, 5, 5));
    }
}
