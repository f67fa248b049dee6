package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.QuotesCallback;
import app.model.Quote;
import okhttp3.RequestBody;

/**
 * Fetches every home section of get_home in one request. A section the answer lacks is an empty
 * list.
 */
public class GetQuotesTask extends AsyncTask<String, String, String> {

    private QuotesCallback callback;
    private RequestBody request;
    private String code = "0", message = "";
    private ArrayList<Quote> featured = new ArrayList<>(), latest = new ArrayList<>(),
            popular = new ArrayList<>(), topLiked = new ArrayList<>(),
            quoteOfDay = new ArrayList<>(), textQuotes = new ArrayList<>();

    public GetQuotesTask(QuotesCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    private static ArrayList<Quote> readQuotes(JSONObject answer, String name) {
        JSONArray list = answer.optJSONArray(name);
        if (list == null)
            return new ArrayList<>();
        return new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Quote>>() {
        }.getType());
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
            message = answer.optString("message", "");
            featured = readQuotes(answer, "featured");
            latest = readQuotes(answer, "latest");
            popular = readQuotes(answer, "popular");
            topLiked = readQuotes(answer, "top_liked");
            quoteOfDay = readQuotes(answer, "quote_of_day");
            textQuotes = readQuotes(answer, "text_quotes");
            // The callback gets one string for both: the server's code when it answered
            // (status "1"), "0" otherwise.
            code = answer.optString("status", "0").equals("1") ? answer.optString("code", "0") : "0";
        } catch (Exception e) {
            e.printStackTrace();
            code = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(code, message, featured, latest, popular, topLiked, quoteOfDay, textQuotes);
        super.onPostExecute(s);
    }
}
