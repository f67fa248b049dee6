package app.asynctask;

import android.os.AsyncTask;

import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.interfaces.AppDetailsCallback;
import app.model.AdSettings;
import okhttp3.RequestBody;

/**
 * Fetches get_app_details and puts its "app" object in AppConfig.adSettings, with the ad ids and
 * networks it carries in AppConfig.
 */
public class AppDetailsTask extends AsyncTask<String, String, String> {

    private AppDetailsCallback callback;
    private RequestBody request;
    private String status = "0", code = "0", message = "";

    public AppDetailsTask(AppDetailsCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    /**
     * Makes the given details the current ones. Empty ids and networks leave AppConfig's own
     * values in place.
     */
    public static void applySettings(AdSettings settings) {
        if (settings == null)
            return;
        AppConfig.adSettings = settings;
        if (!settings.getPublisherId().isEmpty())
            AppConfig.userId = settings.getPublisherId();
        if (!settings.getNativeAdId().isEmpty())
            AppConfig.userEmail = settings.getNativeAdId();
        if (!settings.getBannerAdNetwork().isEmpty())
            AppConfig.bannerAdNetwork = settings.getBannerAdNetwork();
        if (!settings.getNativeAdNetwork().isEmpty())
            AppConfig.nativeAdNetwork = settings.getNativeAdNetwork();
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
            JSONObject app = answer.optJSONObject("app");
            if (app != null && !code.equals("-1") && !code.equals("-2"))
                applySettings(new Gson().fromJson(app.toString(), AdSettings.class));
            status = answer.optString("status", "0");
        } catch (Exception e) {
            e.printStackTrace();
            status = "0";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message);
        super.onPostExecute(s);
    }
}
