package com.dalratro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalratro.mobileindia.LoginActivity;
import com.dalratro.mobileindia.MainActivity;
import com.dalratro.mobileindia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import app.interfaces.ItemClickListener;
import app.model.UserInfo;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * What screens share: the network check, the signed request body, dialogs, sharing, the banner,
 * sign in and out, and the window styling.
 */
public class ApiClient {

    private Context context;
    private ItemClickListener clickListener;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * handleClick passes taps on to the given listener.
     */
    public ApiClient(Context context, ItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device counts as offline. Otherwise only a connected
        // active network is checked; this does not show that the server can be reached.
        if (manager == null)
            return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The body of every API call: part "data" is the base64 of a JSON object holding the signature
     * (salt, sign), the method, the page and the fifteen fields below, and part "image" the file
     * when there is one. Fields a method does not use are sent as "".
     */
    public RequestBody getApiRequest(String method, int page, String quoteId, String search,
                                     String likeStatus, String catId, String loginType,
                                     String tags, String bgColor, String textColor, String font,
                                     String email, String password, String name, String phone,
                                     String userId, String quote, File file) {
        Gson gson = new Gson();
        // The Signer's fields form the base object, and the method, page and fifteen fields are
        // added to it.
        JsonObject json = gson.toJsonTree(new Signer()).getAsJsonObject();
        json.addProperty("method_name", method);
        // The page goes in as a JSON number; every other field goes in as a string.
        json.addProperty("page", page);
        json.addProperty("quote_id", quoteId);
        json.addProperty("search", search);
        json.addProperty("like_status", likeStatus);
        json.addProperty("cat_id", catId);
        json.addProperty("login_type", loginType);
        json.addProperty("tags", tags);
        json.addProperty("bg_color", bgColor);
        json.addProperty("text_color", textColor);
        json.addProperty("font", font);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("name", name);
        json.addProperty("phone", phone);
        json.addProperty("user_id", userId);
        json.addProperty("quote", quote);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The whole JSON object travels base64-encoded in the single form field "data".
        builder.addFormDataPart("data", Signer.base64Encode(json.toString()));
        if (file != null) {
            // The content type is guessed from the file name; an unknown extension is sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart("image", file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        }
        return builder.build();
    }

    private boolean canShowDialog() {
        // A dialog needs an Activity that is not finishing; otherwise callers fall back to a toast
        // or, for the login prompt, open the login screen directly.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public void showErrorDialog(String title, String message) {
        if (!canShowDialog()) {
            showToast(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * The answer "-2": the server's message is shown and the user is signed out.
     */
    public void showErrorDialog(String message) {
        // Signs out before anything is shown, so the user is signed out even when only a toast can
        // appear.
        logOut();
        if (!canShowDialog()) {
            showToast(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * Hands a tap to the listener given to the constructor, if any.
     */
    public void handleClick(int position, String action) {
        if (clickListener != null)
            clickListener.onClick(position, action);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short counts: 999, 1.2K, 3.4M, 5B.
     */
    public String formatNumber(double number) {
        if (Math.abs(number) < 1000)
            return String.valueOf((long) number);
        String[] units = {"K", "M", "B", "T"};
        double value = Math.abs(number);
        int unit = -1;
        // The 999.95 limit stops a rounded "1000K". Example: 999,950 becomes 999.95 and then
        // 0.99995, which formats as "1.0", so the result is "1M". With 1234 the result is "1.2K".
        // Above "T" the value stays as it is: 1e15 gives "1000T".
        while (value >= 999.95 && unit < units.length - 1) {
            value = value / 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0"))
            text = text.substring(0, text.length() - 2);
        return (number < 0 ? "-" : "") + text + units[unit];
    }

    /**
     * The URL to load a quote image from; a bare file name is put under AppConfig.imagesUrl.
     * from names the asking section; every section loads the same image. No image gives null,
     * which Picasso loads as its placeholder.
     */
    public String getImageUrl(String image, String from) {
        if (image == null || image.trim().isEmpty())
            return null;
        // A value with a scheme is already a full URL and is used unchanged.
        if (image.contains("://"))
            return image;
        return AppConfig.imagesUrl + image;
    }

    /**
     * The file path of a picked image: the media store's DATA column when the provider has it,
     * otherwise the path of the uri itself.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A provider without the DATA column gives -1, and an empty cursor gives no
                    // row; both fall back to the uri's own path below.
                    if (column >= 0 && cursor.moveToFirst())
                        path = cursor.getString(column);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null)
            path = uri.getPath();
        return path;
    }

    private String getAppLink() {
        // Every share ends with this store link for the app's own package.
        return context.getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id="
                + context.getPackageName();
    }

    private void startChooser(Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_via));
        // The shared text is the quote, then a blank line, then the app link.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + getAppLink());
        startChooser(intent);
    }

    /**
     * A text quote ("text") is shared as its text. Any other type is an image quote: the image is
     * downloaded to the cache first and shared as a file, or as its link if the download fails.
     */
    public void shareQuote(String type, String content, String id) {
        if ("text".equals(type)) {
            shareText(content);
        } else {
            // content is an image name or URL. If it is blank, the URL is null, nothing is
            // downloaded, and nothing is shared.
            new ShareImageTask(id).execute(getImageUrl(content, type));
        }
    }

    /**
     * Shares a saved image file.
     */
    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, getAppLink());
        startChooser(intent);
    }

    /**
     * Adds an AdMob banner to the layout while AppConfig.isLoggedIn is on.
     */
    public void showBannerAd(LinearLayout layout) {
        if (layout == null || !AppConfig.isLoggedIn)
            return;
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.adSettings != null ? AppConfig.adSettings.getBannerAdId() : "");
        // Old views are removed so repeated calls leave a single banner in the layout.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public boolean isDarkMode() {
        // Only the night bits of uiMode are compared, so the other UI mode bits do not matter.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A top-to-bottom gradient between the two colours.
     */
    public GradientDrawable getGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    /**
     * Downloads an image; null when it cannot be had. Blocks, so it runs off the main thread.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            // Any failure, such as a bad URL, an I/O error or an error response, returns null.
            // Data that BitmapFactory cannot decode also returns null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The stream is closed and the connection released on both success and decode
                // failure.
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Forgets the signed-in user: the empty user, AppConfig.isLoggedIn off,
     * the saved login off, and the drawer's login item back to "login".
     */
    private void logOut() {
        // An empty user rather than null, so calls such as AppConfig.userInfo.getId() in the
        // search request still have an object.
        AppConfig.userInfo = new UserInfo("", "", "", "", "", "", "normal");
        AppConfig.isLoggedIn = false;
        // The signed-out state is stored as well as held in AppConfig.
        new ThemeSettings(context).setLoggedIn(false);
        updateDrawer();
    }

    /**
     * The drawer lives in MainActivity; it shows the signed-out items again.
     */
    private void updateDrawer() {
        // Only MainActivity has a drawer to refresh; on other screens only the stored state
        // changes.
        if (context instanceof MainActivity)
            ((MainActivity) context).updateMenuItems();
    }

    /**
     * The drawer's login item: signs out when signed in, else opens the login screen.
     */
    public void handleLoginClick() {
        if (AppConfig.isLoggedIn) {
            logOut();
        } else {
            openLogin();
        }
    }

    /**
     * Asks a signed-out user to sign in before going on; yes opens the login screen.
     */
    public void showAccessPrompt() {
        if (!canShowDialog()) {
            // With no Activity to host the dialog, the login screen opens without asking.
            openLogin();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(context.getString(R.string.login));
        builder.setMessage(context.getString(R.string.login_required));
        builder.setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLogin();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Lets the app colour the system bars itself (styleSystemBars) rather than the translucent
     * status bar scrim.
     */
    public void setWindow(Window window) {
        // The translucent flag has to be cleared and system bar backgrounds drawn for the colour
        // set in styleSystemBars to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * The app's colour behind the status bar, with light icons on it.
     */
    public void styleSystemBars(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.gradient_color_1));
        View decorView = window.getDecorView();
        // Only the light-status-bar flag is cleared, so the icons are drawn light; the other
        // visibility flags are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Downloads an image quote to the cache and shares the file.
     */
    private class ShareImageTask extends AsyncTask<String, String, String> {

        private String id;
        private String url;

        ShareImageTask(String id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(String... args) {
            // The URL is kept so onPostExecute can share the link when the download fails.
            url = args[0];
            Bitmap bitmap = url != null ? getBitmapFromUrl(url) : null;
            if (bitmap == null)
                return null;
            // Uses the external cache when there is one, else the internal cache, in a "share"
            // folder.
            File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "share");
            dir.mkdirs();
            // The file is named by quote id, so sharing the same quote again overwrites the same
            // file.
            File file = new File(dir, "quote_" + id + ".jpg");
            try {
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                } finally {
                    output.close();
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // A failed download or save shares the image's URL as text, with the app link; a null
            // URL shares nothing.
            if (path != null)
                shareImage(path);
            else if (url != null)
                shareText(url);
            super.onPostExecute(path);
        }
    }
}
