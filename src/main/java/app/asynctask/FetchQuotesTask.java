package app.asynctask;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.QuotesCallback2;
import app.model.Quote;
import okhttp3.RequestBody;

/**
 * Fetches one page of a quote list: "quotes" and "total" (all matches). A page past the end comes
 * back as an empty list.
 */
public class FetchQuotesTask extends ApiTask {

    private QuotesCallback2 callback;
    private ArrayList<Quote> quotes = new ArrayList<>();
    /**
     * Stays 0 when the request fails before read.
     */
    private int total = 0;

    public FetchQuotesTask(QuotesCallback2 callback, RequestBody request) {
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
        quotes = readList(answer, "quotes", new TypeToken<ArrayList<Quote>>() {
        });
        // Without "total" the page size stands in; for example, 10 quotes and no total gives 10.
        total = answer.optInt("total", quotes.size());
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, quotes, total);
        super.onPostExecute(s);
    }
}
