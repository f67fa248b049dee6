/*
 * Checks that StatusBarView takes the top system-window inset for itself and then measures to
 * exactly that height, at whatever width it is given.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusBarViewTest {

    @Test
    public void heightIsTheTopInsetWhichItConsumes() {
        StatusBarView view = new StatusBarView(RuntimeEnvironment.getApplication(), null);
        // The top inset of 63 should set the height, and the bottom inset of 20 must not be added
        // to it.
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 63, 0, 20)).build();
        WindowInsets left = view.onApplyWindowInsets(insets);
        assertEquals(0, left.getSystemWindowInsetTop());
        // onApplyWindowInsets has to run first, because the expected height of 63 comes from those
        // insets and not from the height spec, which is left unspecified.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(63, view.getMeasuredHeight());
    }
}
