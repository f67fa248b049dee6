package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;

import org.json.JSONObject;

import app.interfaces.UserLoginCallback;
import okhttp3.RequestBody;

/**
 * Posts user_login and hands back the signed-in user's id, name and picture from "user"; the
 * message, e-mail and phone can be read from the task once it has ended.
 */
public class UserLoginTask extends AsyncTask<String, String, String> {

    private UserLoginCallback callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "", id = "", name = "", email = "", phone = "", dp = "";

    public UserLoginTask(UserLoginCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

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
    protected String doInBackground(String... strings) {
        try {
            JSONObject answer = new JSONObject(HttpHelper.postRequest(AppConfig.baseUrl, request));
            code = answer.optString("code", "0");
            message = answer.optString("message", "");
            JSONObject user = answer.optJSONObject("user");
            if (user != null) {
                id = user.optString("id", "");
                name = user.optString("name", "");
                email = user.optString("email", "");
                phone = user.optString("phone", "");
                dp = user.optString("dp", "");
            }
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onResult(status, code, id, name, dp);
        super.onPostExecute(s);
    }
}
