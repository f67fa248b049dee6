/*
 * Callback that reports a registration's start, then its status, code, message and new user id.
 */
package app.interfaces;

public interface RegisterCallback {
    void onStart();

    void onEnd(String status, String code, String message, String userId);
}
