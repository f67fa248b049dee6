/*
 * Uploads image and text quotes through UploadQuotes' two tabs under Robolectric, and checks the
 * result against the backend by calling the same API. call sends a method name through ApiClient
 * and HttpHelper, and jsonOf parses the reply, so the spinners and uploaded quotes are compared
 * with server data. In each upload, validation comes first, then a login prompt while signed out,
 * then after signIn a success dialog and cleared fields. Helpers find a tab's fragment view, check
 * the login prompt, wait for a dialog by title and tap list rows with touch events.
 * CreateCollectionTest reuses the tap, png and call helpers.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.HttpHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.home.TextQuoteFragment;
import app.home.UploadFragment;

/** Uploading image and text quotes from UploadQuotes' two tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateUploadTest extends AppTestBase {

    /**
     * The image arrives as a file path in the "image" extra, so the preview holds a bitmap before
     * anything is picked.
     */
    @Test
    public void imageQuoteFromExtraNeedsSignInThenUploadsAndIsListed() throws Exception {
        File png = png("extra.png");
        UploadQuotes activity = launch(UploadQuotes.class, new Intent().putExtra("image", png.getAbsolutePath()));
        View tab = tab(activity, UploadFragment.class);
        Spinner spinner = tab.findViewById(R.id.spinner_upload_wallcat);
        waitFor(() -> spinner.getAdapter() != null);
        // The spinner holds exactly as many entries as get_category_users returns categories.
        assertEquals(jsonOf(call("get_category_users")).getAsJsonArray("categories").size(), spinner.getAdapter().getCount());
        ImageView preview = tab.findViewById(R.id.iv_upload_wall_submit);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        // A submit while signed out shows the login prompt; assertLoginPrompt dismisses it so
        // later dialog lookups do not find it.
        tab.findViewById(R.id.button_upload_wall_submit).performClick();
        assertLoginPrompt();

        signIn();
        // Position 1 is chosen and later matched with categories[1]'s id, so spinner positions map
        // one to one onto the category array.
        spinner.setSelection(1);
        idleFor(100);
        ((EditText) tab.findViewById(R.id.et_upload_tags)).setText("sunrise");
        tab.findViewById(R.id.button_upload_wall_submit).performClick();
        AlertDialog done = awaitDialog(getString(R.string.upload_success));
        assertNotNull(done);
        // After success the tags field is emptied and the preview no longer holds a bitmap.
        assertEquals("", ((EditText) tab.findViewById(R.id.et_upload_tags)).getText().toString());
        assertTrue(!(preview.getDrawable() instanceof BitmapDrawable));

        // The newest image quote at index 0 is taken to be the one just sent; its user_id is
        // expected to be "1".
        JsonObject quote = jsonOf(call("image_quotes_latest")).getAsJsonArray("quotes").get(0).getAsJsonObject();
        assertEquals("sunrise", quote.get("tags").getAsString());
        assertEquals(jsonOf(call("get_category_users")).getAsJsonArray("categories").get(1).getAsJsonObject()
                .get("id").getAsString(), quote.get("cat_id").getAsString());
        assertEquals("1", quote.get("user_id").getAsString());
    }

    @Test
    public void imageQuoteWithoutImageAsksForOneAndPickerShowsIt() throws Exception {
        // Signing in first leaves the missing image as the only reason to refuse the submit.
        signIn();
        UploadQuotes activity = launch(UploadQuotes.class, new Intent());
        View tab = tab(activity, UploadFragment.class);
        tab.findViewById(R.id.button_upload_wall_submit).performClick();
        assertEquals(getString(R.string.select_wallpaper), ShadowToast.getTextOfLatestToast());

        // With permission granted, browse starts a chooser for a result; receiveResult returns the
        // picked file's URI as if the user chose it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.findViewById(R.id.button_upload_wall_browse).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
        idleFor(100);
        assertTrue(((ImageView) tab.findViewById(R.id.iv_upload_wall_submit)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void textQuoteUploadsWithColoursAndFont() throws Exception {
        UploadQuotes activity = launch(UploadQuotes.class, new Intent());
        // The text tab is reached by tapping its tab label.
        activity.findViewById(R.id.tv_tab_text).performClick();
        idleFor(100);
        View tab = tab(activity, TextQuoteFragment.class);
        Spinner spinner = tab.findViewById(R.id.spinner_text_quote_cat);
        waitFor(() -> spinner.getAdapter() != null);
        EditText quote = tab.findViewById(R.id.et_text_quote);

        tab.findViewById(R.id.button_text_quote_submit).performClick();
        // The empty-quote error comes before any login prompt, so text is checked before sign-in
        // is.
        assertEquals(getString(R.string.text_quote_empty), quote.getError().toString());

        quote.setText("Stay curious");
        tab.findViewById(R.id.button_text_quote_submit).performClick();
        assertLoginPrompt();

        signIn();
        // Background index 2 and text colour index 3 are tapped; the backend is expected to store
        // the quote_colors strings at those indexes.
        String[] colors = activity.getResources().getStringArray(R.array.quote_colors);
        tap(tab.findViewById(R.id.rv_text_quote_bg), 2);
        tap(tab.findViewById(R.id.rv_text_quote_color), 3);
        RecyclerView fonts = tab.findViewById(R.id.rv_text_quote_font);
        tap(fonts, 1);
        // The font name is read from the tapped row's label; the stored font must be that name
        // followed by a dot and more text.
        String font = ((android.widget.TextView) fonts.getChildAt(1).findViewById(R.id.tv_bottom_font)).getText().toString();
        ((EditText) tab.findViewById(R.id.et_text_quote_tags)).setText("life");
        tab.findViewById(R.id.button_text_quote_submit).performClick();
        assertNotNull(awaitDialog(getString(R.string.upload_success)));
        assertEquals("", quote.getText().toString());

        JsonObject listed = jsonOf(call("text_quotes_latest")).getAsJsonArray("quotes").get(0).getAsJsonObject();
        assertEquals("Stay curious", listed.get("quote").getAsString());
        assertEquals(colors[2], listed.get("bg_color").getAsString());
        assertEquals(colors[3], listed.get("text_color").getAsString());
        assertTrue(listed.get("font").getAsString().startsWith(font + "."));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Idles first so the tab's fragment is attached, then returns the view of the first fragment
     * of the class; AssertionError when none is present.
     */
    private static View tab(UploadQuotes activity, Class<? extends Fragment> cls) {
        idleFor(100);
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Reads the latest dialog's message text, then dismisses it so it does not block or mask the
     * next dialog.
     */
    private static void assertLoginPrompt() {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(getString(R.string.login_required),
                ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.dismiss();
    }

    /**
     * A one-element array carries the match out of the lambda. Only a showing AlertDialog whose
     * alertTitle text equals the given title counts.
     */
    private static AlertDialog awaitDialog(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) {
                View t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                if (t != null && title.equals(((android.widget.TextView) t).getText().toString()))
                    found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a RecyclerView item as a finger would, so the app's RecyclerTouchListener sees it. */
    static void tap(RecyclerView list, int position) {
        // The position is a child index, not an adapter position, so only rows already laid out
        // can be tapped; the touch lands on the child's centre.
        View child = list.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as a tap, not a scroll or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /**
     * Writes an 8x8 PNG filled with one colour into the cache dir, replacing any file of the same
     * name.
     */
    static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Posts the named method to AppConfig.baseUrl with fixed arguments and returns the raw reply
     * text.
     */
    static String call(String method) {
        return HttpHelper.postRequest(AppConfig.baseUrl, new ApiClient(RuntimeEnvironment.getApplication())
                .getApiRequest(method, 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null));
    }

    /**
     * Gson throws if the text is not a JSON object.
     */
    static JsonObject jsonOf(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
