/*
 * An EditText that reports keys seen before the input method handles them, such as back pressed
 * while the soft keyboard is open, to an optional KeyImeListener.
 */
package com.dalratro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onKeyIme(keyCode,event);
        }
        // Returning false lets the input method and the view still process the key; the listener
        // only observes it.
        return false;
    }

    private KeyImeListener keyImeListener;

    public void setKeyImeChangeListener(KeyImeListener listener) {
        keyImeListener = listener;
    }

    public interface KeyImeListener {
        void onKeyIme(int keyCode, KeyEvent event);
    }

}
