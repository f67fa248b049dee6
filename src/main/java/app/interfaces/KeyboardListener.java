package app.interfaces;

/**
 * Told by KeyboardPopup the soft keyboard height (0 when hidden) and the screen orientation.
 */
public interface KeyboardListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
