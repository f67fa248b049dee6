/*
 * Checks that KeyboardPopup reports the soft keyboard's height and the orientation to its
 * listener. A shadow Display shortens the window's rect size by a static keyboard height. The
 * keyboard helper sets that height, dispatches a global layout on the popup's view and returns the
 * newest report. The popup must be shown before these layouts and stop showing once dismissed.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardPopupTest.KeyboardShadowDisplay.class)
public class KeyboardPopupTest {

    /**
     * Robolectric gives a window's visible frame as the display's rect size: a soft keyboard of
     * the given height takes the bottom of it.
     */
    @Implements(Display.class)
    public static class KeyboardShadowDisplay extends ShadowDisplay {
        /**
         * The test sets this before each layout; 0 means no keyboard.
         */
        static int keyboard;
        @RealObject
        Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            Point size = new Point();
            display.getSize(size);
            outSize.set(0, 0, size.x, size.y - keyboard);
        }
    }

    @Test
    public void keyboardHeightAndOrientationReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardPopup popup = new KeyboardPopup(activity);
        List<String> heights = new ArrayList<>();
        popup.setKeyboardListener((height, orientation) -> heights.add(height + "/" + orientation));
        popup.showPopup();
        assertTrue(popup.isShowing());
        View popupView = popup.getContentView();

        // Orientation 1 is portrait and 2 is landscape, as in Configuration; the +land qualifier
        // switches the running configuration before the third layout.
        assertEquals("0/1", keyboard(popupView, 0, heights));
        assertEquals("300/1", keyboard(popupView, 300, heights));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("200/2", keyboard(popupView, 200, heights));

        popup.dismissPopup();
        assertEquals(false, popup.isShowing());
    }

    private static String keyboard(View popupView, int height, List<String> heights) {
        KeyboardShadowDisplay.keyboard = height;
        // The listener is expected to run during this global layout, so the last entry in heights
        // is its newest report.
        popupView.getViewTreeObserver().dispatchOnGlobalLayout();
        return heights.get(heights.size() - 1);
    }
}
