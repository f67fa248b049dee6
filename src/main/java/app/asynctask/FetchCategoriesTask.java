package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.interfaces.CategoriesCallback;
import app.model.Category;
import okhttp3.RequestBody;

/**
 * Fetches one list of categories, "categories" (get_category_users: the ones users upload to).
 */
public class FetchCategoriesTask extends AsyncTask<String, String, String> {

    private CategoriesCallback callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "";
    private ArrayList<Category> categories = new ArrayList<>();

    public FetchCategoriesTask(CategoriesCallback callback, RequestBody request) {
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
            JSONArray list = answer.optJSONArray("categories");
            if (list != null)
                categories = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Category>>() {
                }.getType());
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            categories = new ArrayList<>();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, categories);
        super.onPostExecute(s);
    }
}
