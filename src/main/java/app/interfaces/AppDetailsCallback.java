/*
 * AppDetailsTask reports its start, then its status, code and message.
 */
package app.interfaces;

public interface AppDetailsCallback {
    void onStart();

    void onEnd(String status, String code, String message);
}
