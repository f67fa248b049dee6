package app.interfaces;

/**
 * Result of a request that only answers status, code and message (likes, uploads, password reset).
 */
public interface ActionCallback {
    /**
     * Called on the main thread before the request is sent.
     */
    void onStart();

    void onEnd(String status, String code, String message);
}
