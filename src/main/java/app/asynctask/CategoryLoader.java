package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.CategoryLoadListener;
import app.model.Category;
import okhttp3.RequestBody;

/**
 * Fetches get_cat_list: the image categories and the text categories.
 */
public class CategoryLoader extends AsyncTask<String, String, String> {

    private CategoryLoadListener listener;
    private RequestBody request;
    private String status = "0", code = "0", message = "";
    private ArrayList<Category> imageCategories = new ArrayList<>(), textCategories = new ArrayList<>();

    public CategoryLoader(CategoryLoadListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    private static ArrayList<Category> readCategories(JSONObject answer, String name) {
        JSONArray list = answer.optJSONArray(name);
        if (list == null)
            return new ArrayList<>();
        return new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Category>>() {
        }.getType());
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject answer = new JSONObject(HttpHelper.postRequest(AppConfig.baseUrl, request));
            code = answer.optString("code", "0");
            message = answer.optString("message", "");
            imageCategories = readCategories(answer, "image_categories");
            textCategories = readCategories(answer, "text_categories");
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            imageCategories = new ArrayList<>();
            textCategories = new ArrayList<>();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(status, code, message, imageCategories, textCategories);
        super.onPostExecute(s);
    }
}
