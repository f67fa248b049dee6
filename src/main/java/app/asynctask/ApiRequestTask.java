package app.asynctask;

import org.json.JSONObject;

import app.interfaces.ActionCallback;
import okhttp3.RequestBody;

/**
 * Posts a request whose answer is only status, code and message: likes, uploads, password reset
 * and the like. No answer, or one that is not JSON, gives status "0".
 */
public class ApiRequestTask extends ApiTask {

    private ActionCallback callback;

    public ApiRequestTask(ActionCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the request is sent, so the caller can show progress
        // first.
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected void read(JSONObject answer) {
        // A like answer tells the new state: code "1" when the quote is now liked, "0" when
        // it is not, which is what the like callers add or take one like by.
        if (code.equals("1") && answer.has("liked"))
            code = answer.optBoolean("liked") ? "1" : "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread; status is "0" when no answer came or it was not JSON, so
        // callers check it before code.
        callback.onEnd(status, code, message);
        super.onPostExecute(s);
    }
}
