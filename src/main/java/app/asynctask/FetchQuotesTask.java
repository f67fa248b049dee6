package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.QuotesCallback2;
import app.model.Quote;
import okhttp3.RequestBody;

/**
 * Fetches one page of a quote list: "quotes" and "total" (all matches). A page past the end comes
 * back as an empty list.
 */
public class FetchQuotesTask extends AsyncTask<String, String, String> {

    private QuotesCallback2 callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "";
    private ArrayList<Quote> quotes = new ArrayList<>();
    private int total = 0;

    public FetchQuotesTask(QuotesCallback2 callback, RequestBody request) {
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
            JSONArray list = answer.optJSONArray("quotes");
            if (list != null)
                quotes = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Quote>>() {
                }.getType());
            total = answer.optInt("total", quotes.size());
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            quotes = new ArrayList<>();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, quotes, total);
        super.onPostExecute(s);
    }
}
