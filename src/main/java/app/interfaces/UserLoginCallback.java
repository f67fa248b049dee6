/*
 * Callback of UserLoginTask for both sign-in and profile loading; onResult gets status, code, id,
 * name and dp.
 */
package app.interfaces;

public interface UserLoginCallback {
    void onStart();

    void onResult(String status, String code, String id, String name, String dp);
}
