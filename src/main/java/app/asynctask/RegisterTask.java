package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;

import org.json.JSONObject;

import app.interfaces.RegisterCallback;
import okhttp3.RequestBody;

/**
 * Posts user_register and hands back the new user's id from "user".
 */
public class RegisterTask extends AsyncTask<String, String, String> {

    private RegisterCallback callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "", userId = "";

    public RegisterTask(RegisterCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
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
            if (user != null)
                userId = user.optString("id", "");
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, userId);
        super.onPostExecute(s);
    }
}
