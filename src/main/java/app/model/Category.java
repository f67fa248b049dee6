package app.model;

import com.dalratro.utils.AppConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A quote category as the server sends it; lists of them travel to CategoryGridFragment as a
 * Serializable argument.
 */
public class Category implements Serializable {

    @SerializedName("id")
    @Expose
    private String id = "";

    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("image")
    @Expose
    private String image = "";

    // "image" or "text"
    @SerializedName("type")
    @Expose
    private String type = "";

    // Number of quotes in the category
    @SerializedName("total")
    @Expose
    private String total = "0";

    /**
     * Gson uses this constructor, so the "" and "0" defaults hold for keys the response leaves
     * out.
     */
    public Category() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The image as the server sent it: a full URL or a file name under AppConfig.imagesUrl.
     */
    public String getImageName() {
        return image;
    }

    /**
     * The image as a loadable URL; a bare file name is put under AppConfig.imagesUrl. No image
     * gives null, which Picasso loads as its placeholder (an empty path would throw).
     */
    public String getImageUrl() {
        // A name of only spaces also counts as no image.
        if (image == null || image.trim().isEmpty())
            return null;
        // Any scheme is passed through unchanged. A bare "a.png" becomes AppConfig.imagesUrl +
        // "a.png", so imagesUrl has to end with its own separator.
        if (image.contains("://"))
            return image;
        return AppConfig.imagesUrl + image;
    }

    public String getType() {
        return type;
    }

    public String getTotal() {
        return total;
    }
}
