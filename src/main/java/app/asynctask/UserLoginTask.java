package app.asynctask;

import org.json.JSONObject;

import app.interfaces.UserLoginCallback;
import okhttp3.RequestBody;

/**
 * Posts user_login and hands back the signed-in user's id, name and picture from "user"; the
 * message, e-mail and phone can be read from the task once it has ended.
 */
public class UserLoginTask extends ApiTask {

    private UserLoginCallback callback;
    /**
     * Each stays empty when the answer lacks it or the request failed.
     */
    private String id = "", name = "", email = "", phone = "", dp = "";

    public UserLoginTask(UserLoginCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    /**
     * Meaningful only after onPostExecute; e-mail and phone do not reach the callback.
     */
    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected void read(JSONObject answer) {
        JSONObject user = answer.optJSONObject("user");
        if (user != null) {
            id = user.optString("id", "");
            name = user.optString("name", "");
            email = user.optString("email", "");
            phone = user.optString("phone", "");
            dp = user.optString("dp", "");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onResult(status, code, id, name, dp);
        super.onPostExecute(s);
    }
}
