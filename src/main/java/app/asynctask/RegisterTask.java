/*
 * Sends a registration request through ApiTask. It calls the callback's onStart first, then
 * reports status, code, message and the new user's id.
 */
package app.asynctask;

import org.json.JSONObject;

import app.interfaces.RegisterCallback;
import okhttp3.RequestBody;

/**
 * Posts user_register and hands back the new user's id from "user".
 */
public class RegisterTask extends ApiTask {

    private RegisterCallback callback;
    /**
     * Stays empty when the request fails, when the answer has no "user" object, or when that
     * object has no "id".
     */
    private String userId = "";

    public RegisterTask(RegisterCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected void read(JSONObject answer) {
        JSONObject user = answer.optJSONObject("user");
        if (user != null)
            userId = user.optString("id", "");
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, userId);
        super.onPostExecute(s);
    }
}
