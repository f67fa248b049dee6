/*
 * Fetches one category list. ApiTask posts the request, read pulls the "categories" array, and
 * onPostExecute passes it with status, code and message to the callback. The callback's onStart
 * runs first, on the main thread.
 */
package app.asynctask;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.CategoriesCallback;
import app.model.Category;
import okhttp3.RequestBody;

/**
 * Fetches one list of categories, "categories" (get_category_users: the ones users upload to).
 */
public class FetchCategoriesTask extends ApiTask {

    private CategoriesCallback callback;
    /**
     * Stays empty when the request or the JSON parse fails, because read is then never reached.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    public FetchCategoriesTask(CategoriesCallback callback, RequestBody request) {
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
        categories = readList(answer, "categories", new TypeToken<ArrayList<Category>>() {
        });
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, categories);
        super.onPostExecute(s);
    }
}
