package app.asynctask;

import com.dalratro.utils.AppConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.interfaces.AppDetailsCallback;
import app.model.AdSettings;
import okhttp3.RequestBody;

/**
 * Fetches get_app_details and puts its "app" object in AppConfig.adSettings, with the ad ids and
 * networks it carries in AppConfig.
 */
public class AppDetailsTask extends ApiTask {

    private AppDetailsCallback callback;

    public AppDetailsTask(AppDetailsCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    /**
     * Makes the given details the current ones. Empty ids and networks leave AppConfig's own
     * values in place.
     */
    public static void applySettings(AdSettings settings) {
        if (settings == null)
            return;
        // adSettings always takes the new object. Only the four separate fields fall back to their
        // current values.
        AppConfig.adSettings = settings;
        if (!settings.getPublisherId().isEmpty())
            AppConfig.publisherId = settings.getPublisherId();
        if (!settings.getNativeAdId().isEmpty())
            AppConfig.nativeAdId = settings.getNativeAdId();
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
    protected void read(JSONObject answer) {
        JSONObject app = answer.optJSONObject("app");
        // An answer with code "-1" or "-2" leaves the current settings in place, even if it
        // carries an app object.
        if (app != null && !code.equals("-1") && !code.equals("-2"))
            applySettings(new Gson().fromJson(app.toString(), AdSettings.class));
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message);
        super.onPostExecute(s);
    }
}
