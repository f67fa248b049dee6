package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;

import org.json.JSONObject;

import app.interfaces.ActionCallback;
import okhttp3.RequestBody;

/**
 * Posts a request whose answer is only status, code and message: likes, uploads, password reset
 * and the like. No answer, or one that is not JSON, gives status "0".
 */
public class ApiRequestTask extends AsyncTask<String, String, String> {

    private ActionCallback callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "";

    public ApiRequestTask(ActionCallback callback, RequestBody request) {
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
            // A like answer tells the new state: code "1" when the quote is now liked, "0" when
            // it is not, which is what the like callers add or take one like by.
            if (code.equals("1") && answer.has("liked"))
                code = answer.optBoolean("liked") ? "1" : "0";
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message);
        super.onPostExecute(s);
    }
}
