/*
 * Gson fills one of these from each quote object of the server's JSON, through the SerializedName
 * keys. Afterwards the screens change only the like state and the three counters, through the
 * setters. Everything else is read-only once parsed. Being Serializable, quotes travel between
 * screens inside ArrayList extras.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image or text quote as the server sends it. The counters are kept as strings, as the lists
 * parse them with Double.parseDouble and Integer.parseInt; they start at "0" so a missing field
 * still parses.
 */
public class Quote implements Serializable {

    /**
     * QuoteDetailsImage matches quotes by this id when it updates QuoteRepository's shown list.
     */
    @SerializedName("id")
    @Expose
    private String id = "";

    // "image" or "text"
    @SerializedName("type")
    @Expose
    private String type = "";

    /**
     * Passed with a folder label to ApiClient.getImageUrl to build the URL that pages load and
     * SaveImageTask downloads.
     */
    @SerializedName("image")
    @Expose
    private String image = "";

    @SerializedName("quote")
    @Expose
    private String quote = "";

    @SerializedName("cat_id")
    @Expose
    private String catId = "";

    @SerializedName("cat_name")
    @Expose
    private String catName = "";

    @SerializedName("tags")
    @Expose
    private String tags = "";

    /**
     * Read with Integer.parseInt when a like is toggled and with Double.parseDouble for display,
     * so it must stay a plain integer string; any other text throws NumberFormatException.
     */
    @SerializedName("total_likes")
    @Expose
    private String totalLikes = "0";

    @SerializedName("total_views")
    @Expose
    private String totalViews = "0";

    @SerializedName("total_downloads")
    @Expose
    private String totalDownloads = "0";

    /**
     * Whether the signed-in user likes the quote; toggleLike sends "0" when true and "1" when
     * false.
     */
    @SerializedName("liked")
    @Expose
    private boolean liked = false;

    @SerializedName("approved")
    @Expose
    private boolean approved = false;

    @SerializedName("bg_color")
    @Expose
    private String bgColor = "";

    @SerializedName("text_color")
    @Expose
    private String textColor = "";

    @SerializedName("font")
    @Expose
    private String font = "";

    @SerializedName("user_id")
    @Expose
    private String userId = "";

    @SerializedName("user_name")
    @Expose
    private String userName = "";

    @SerializedName("date")
    @Expose
    private String date = "";

    /**
     * No-argument constructor Gson can use, so the initialisers run and missing counters stay "0".
     */
    public Quote() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getQuote() {
        return quote;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getTags() {
        return tags;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    /**
     * Callers write the new count as a string, for example "12" after a like on "11".
     */
    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Set from the code the like request answers, not from the value that was sent.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isApproved() {
        return approved;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFont() {
        return font;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }
}
