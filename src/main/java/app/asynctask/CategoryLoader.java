/*
 * Posts the request through ApiTask, which fills status, code and message in the background and
 * then calls read to parse both category arrays. onPostExecute hands everything to the listener on
 * the main thread. The listener's onStart runs before the request is sent.
 */
package app.asynctask;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.CategoryLoadListener;
import app.model.Category;
import okhttp3.RequestBody;

/**
 * Fetches get_cat_list: the image categories and the text categories.
 */
public class CategoryLoader extends ApiTask {

    private CategoryLoadListener listener;
    /**
     * Both lists start empty, so the listener gets empty lists rather than null when the request
     * or the JSON parse fails before read runs.
     */
    private ArrayList<Category> imageCategories = new ArrayList<>(), textCategories = new ArrayList<>();

    public CategoryLoader(CategoryLoadListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void read(JSONObject answer) {
        imageCategories = readList(answer, "image_categories", new TypeToken<ArrayList<Category>>() {
        });
        textCategories = readList(answer, "text_categories", new TypeToken<ArrayList<Category>>() {
        });
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(status, code, message, imageCategories, textCategories);
        super.onPostExecute(s);
    }
}
