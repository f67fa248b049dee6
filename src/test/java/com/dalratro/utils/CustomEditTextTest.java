/*
 * Checks that a key event reaching CustomEditText before the input method goes to its listener as
 * the same object. dispatchKeyEventPreIme must return false, so the event still goes on to normal
 * handling.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextTest {

    @Test
    public void keyBeforeTheImeReachesTheListenerAndIsNotConsumed() {
        CustomEditText editText = new CustomEditText(RuntimeEnvironment.getApplication(), null);
        KeyEvent[] got = new KeyEvent[1];
        editText.setKeyImeChangeListener((keyCode, event) -> got[0] = event);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(editText.dispatchKeyEventPreIme(back));
        assertSame(back, got[0]);
    }
}
