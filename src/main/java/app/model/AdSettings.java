/*
 * Gson binds the get_app_details JSON onto these fields through their SerializedName keys. Every
 * field carries @Expose, so a Gson set to honour only exposed fields still fills them all. The
 * class offers getters only, so a new set of values means deserialising a new instance. Being
 * Serializable, it can be passed in intent extras or bundles as a whole.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app details of get_app_details: the about page and the ad ids. Every field starts as "", so
 * a field the server leaves out still reads as an empty string.
 */
public class AdSettings implements Serializable {

    @SerializedName("app_name")
    @Expose
    private String appName = "";

    @SerializedName("app_logo")
    @Expose
    private String appLogo = "";

    @SerializedName("app_description")
    @Expose
    private String appDescription = "";

    @SerializedName("app_version")
    @Expose
    private String appVersion = "";

    @SerializedName("company")
    @Expose
    private String company = "";

    @SerializedName("contact")
    @Expose
    private String contact = "";

    @SerializedName("website")
    @Expose
    private String website = "";

    @SerializedName("email")
    @Expose
    private String email = "";

    @SerializedName("extra_info")
    @Expose
    private String extraInfo = "";

    @SerializedName("more_info")
    @Expose
    private String moreInfo = "";

    // Consent publisher id (AppConfig.publisherId)
    @SerializedName("publisher_id")
    @Expose
    private String publisherId = "";

    /**
     * Banner unit id; the network it belongs to is held in bannerAdNetwork.
     */
    @SerializedName("banner_ad_id")
    @Expose
    private String bannerAdId = "";

    // Native ad unit / placement id (AppConfig.nativeAdId)
    @SerializedName("native_ad_id")
    @Expose
    private String nativeAdId = "";

    // "admob" or "facebook"
    @SerializedName("banner_ad_network")
    @Expose
    private String bannerAdNetwork = "";

    /**
     * Network for the native unit, read the same way as bannerAdNetwork.
     */
    @SerializedName("native_ad_network")
    @Expose
    private String nativeAdNetwork = "";

    /**
     * No-argument constructor Gson can use, so the field initialisers run and a key absent from
     * the JSON stays "".
     */
    public AdSettings() {
    }

    /**
     * Getters return the raw field; a key sent as JSON null replaces the "" default with null, so
     * callers cannot rely on a non-null value.
     */
    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public String getBannerAdNetwork() {
        return bannerAdNetwork;
    }

    public String getNativeAdNetwork() {
        return nativeAdNetwork;
    }
}
