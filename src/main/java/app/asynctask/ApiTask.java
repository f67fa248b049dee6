package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * What every task shares: posts its request to the API and reads the answer's status, code and
 * message. No answer, or one that is not JSON, gives status "0".
 */
abstract class ApiTask extends AsyncTask<String, String, String> {

    private RequestBody request;
    /**
     * These defaults stand when the request fails: status "0", code "0" and an empty message.
     */
    protected String status = "0", code = "0", message = "";

    ApiTask(RequestBody request) {
        this.request = request;
    }

    /**
     * Reads the rest of the answer, in the background.
     */
    protected abstract void read(JSONObject answer);

    /**
     * The answer's array under name, or an empty list when it has none.
     */
    protected static <T> ArrayList<T> readList(JSONObject answer, String name, TypeToken<ArrayList<T>> type) {
        JSONArray list = answer.optJSONArray(name);
        if (list == null)
            return new ArrayList<>();
        // The TypeToken keeps the element type that generics erase, so Gson builds the right
        // objects.
        return new Gson().fromJson(list.toString(), type.getType());
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject answer = new JSONObject(HttpHelper.postRequest(AppConfig.baseUrl, request));
            // Code and message are set before read, so subclasses can look at code there. Status
            // comes last, so it stays "0" if read throws.
            code = answer.optString("code", "0");
            message = answer.optString("message", "");
            read(answer);
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            // Network, parse or read failures all end here; code and message may already hold the
            // answer's values.
            status = "0";
        }
        return null;
    }
}
