package app.asynctask;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.QuotesCallback;
import app.model.Quote;
import okhttp3.RequestBody;

/**
 * Fetches every home section of get_home in one request. A section the answer lacks is an empty
 * list.
 */
public class GetQuotesTask extends ApiTask {

    private QuotesCallback callback;
    /**
     * All six start empty, so a failed request or a missing section gives an empty list rather
     * than null.
     */
    private ArrayList<Quote> featured = new ArrayList<>(), latest = new ArrayList<>(),
            popular = new ArrayList<>(), topLiked = new ArrayList<>(),
            quoteOfDay = new ArrayList<>(), textQuotes = new ArrayList<>();

    public GetQuotesTask(QuotesCallback callback, RequestBody request) {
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
        // One token serves every section, since all six are lists of Quote.
        TypeToken<ArrayList<Quote>> type = new TypeToken<ArrayList<Quote>>() {
        };
        featured = readList(answer, "featured", type);
        latest = readList(answer, "latest", type);
        popular = readList(answer, "popular", type);
        topLiked = readList(answer, "top_liked", type);
        quoteOfDay = readList(answer, "quote_of_day", type);
        textQuotes = readList(answer, "text_quotes", type);
    }

    @Override
    protected void onPostExecute(String s) {
        // The callback gets one string for both: the server's code when it answered
        // (status "1"), "0" otherwise.
        callback.onEnd(status.equals("1") ? code : "0", message, featured, latest, popular, topLiked, quoteOfDay, textQuotes);
        super.onPostExecute(s);
    }
}
