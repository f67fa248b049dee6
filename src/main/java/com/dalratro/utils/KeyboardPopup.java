/*
 * Measures the soft keyboard by showing an invisible, zero-width, full-height popup that the input
 * method resizes. On every global layout of the popup, the height is recomputed as the display
 * height minus the bottom of the popup's visible window frame. Each height is passed with the
 * current orientation to a KeyboardListener. showPopup must run once the activity's content view
 * is attached. dismissPopup detaches the listener before closing, so no late layout reaches it.
 */
package com.dalratro.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.dalratro.mobileindia.R;

import app.interfaces.KeyboardListener;

public class KeyboardPopup extends PopupWindow {

    private Activity activity;

    private View popupView;
    private View parentView;


    private int keyboardHeightPortrait;
    private int keyboardHeightLandscape;

    private KeyboardListener keyboardListener;

    public KeyboardPopup(Activity activity) {
        super(activity);

        this.activity = activity;


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.popupwindow, null, false);

        setContentView(this.popupView);

        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which moves the frame
        // bottom measured in updateKeyboardHeight. INPUT_METHOD_NEEDED makes the window interact
        // with the input method so that this resize happens.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);

        // Zero width leaves nothing on screen to cover or touch, while full height lets the frame
        // span the display.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (popupView != null) {
                            updateKeyboardHeight();
                        }
                    }
                });
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        final int screenHeight = size.y;
        final int orientation = getOrientation();
        // Example: a display 1920 pixels tall with a visible frame ending at 1200 gives 720. With
        // no keyboard the frame reaches the display bottom and the result is 0.
        final int keyboardHeight = screenHeight - rect.bottom;

        // A zero height is reported without touching the per-orientation fields, so they keep the
        // last nonzero height for each orientation.
        if (keyboardHeight == 0) {
            notifyKeyboardListener(0,orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.keyboardHeightPortrait = keyboardHeight;
                notifyKeyboardListener(this.keyboardHeightPortrait, orientation);
            } else {
                this.keyboardHeightLandscape = keyboardHeight;
                notifyKeyboardListener(this.keyboardHeightLandscape, orientation);
            }
        }
    }

    private void notifyKeyboardListener(int height, int orientation) {
        if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardHeightChanged(height, orientation);
        }
    }

    /**
     * Clearing the listener first stops layout passes during or after dismissal from calling back.
     */
    public void dismissPopup() {
        this.keyboardListener = null;
        dismiss();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void showPopup() {
        // Showing needs the content view's window token, which is null until that view is
        // attached. Without it, or while already showing, the call does nothing.
        if (!this.isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(this.parentView, Gravity.NO_GRAVITY, 0, 0);

        }
    }
}
