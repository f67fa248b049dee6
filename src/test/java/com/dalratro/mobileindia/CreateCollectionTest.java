/*
 * Drives MainActivity's navigation drawer under Robolectric, with native graphics, to check the
 * quote maker and My collection against real files on emulated external storage. Small helpers
 * build the app folder and its my-quotes subfolder from string resources, launch MainActivity with
 * or without write-storage permission, and fire drawer items. The first test types a quote, picks
 * a colour and a font, saves a PNG and checks its pixels, then follows the upload intent. The
 * second seeds files, sees the permission request, then lists both collection pages and walks
 * share, delete and the detail pager. The last two rebuild a page's view and leave the screen
 * while its loads are held back.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.home.MyCollectionFragment;
import app.home.MyQuotesCategoryFragment;

/** The quote maker and My collection, both opened from MainActivity's drawer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateCollectionTest extends AppTestBase {

    /**
     * The folder is named by the app_name string under external storage, so the seeded files and
     * the maker's output land where the app reads them.
     */
    private static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * My quotes is one level below the app folder, which lets the collection test seed each page
     * separately.
     */
    private static File myQuotesFolder() {
        return new File(appFolder(), RuntimeEnvironment.getApplication().getString(R.string.my_quotes));
    }

    /**
     * When granted is false nothing is granted, so the app sees storage as denied; the collection
     * test relies on this to catch the permission request. The 500 ms idle lets startup work
     * posted by the activity finish before assertions.
     */
    private static MainActivity mainWithStorage(boolean granted) {
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class, new Intent());
        idleFor(500);
        return main;
    }

    /**
     * performIdentifierAction runs the item as if it were picked from the drawer, then idles so
     * the fragment change or started activity is in place.
     */
    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleFor(500);
    }

    @Test
    public void quoteMakerSavesPngIntoMyQuotesAndUploadsIt() throws Exception {
        MainActivity main = mainWithStorage(true);
        drawer(main, R.id.nav_quotemaker);
        Intent opened = nextStarted(main);
        assertEquals(MakeQuotesActivity.class.getName(), opened.getComponent().getClassName());
        MakeQuotesActivity maker = launch(MakeQuotesActivity.class, opened);
        idleFor(500);
        // The maker shows its keyboard popup as soon as it opens.
        assertTrue(maker.keyboardPopup.isShowing());

        // Saving with empty text must set the maker_empty error and write nothing; the folder is
        // only listed after the second save, where exactly one file proves this.
        maker.findViewById(R.id.btn_make_quote_save).performClick();
        EditText text = maker.findViewById(R.id.et_make_quote);
        assertEquals(maker.getString(R.string.maker_empty), text.getError().toString());

        // Typed through the keyboard's connection, which clears the error as typing does.
        text.requestFocus();
        text.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("Dream big", 1);
        assertNull(text.getError());
        // Colour index 2 is tapped, and the expected colour is parsed from the same index of
        // quote_colors, so the check follows the array rather than a fixed value.
        CreateUploadTest.tap(maker.findViewById(R.id.rv_make_quote_colors), 2);
        int red = android.graphics.Color.parseColor(maker.getResources().getStringArray(R.array.quote_colors)[2]);
        assertEquals(red, text.getCurrentTextColor());
        android.graphics.Typeface before = text.getTypeface();
        CreateUploadTest.tap(maker.findViewById(R.id.rv_make_quote_fonts), 1);
        // Reference inequality is enough here: any new Typeface object counts as a font change.
        assertTrue(before != text.getTypeface());

        maker.findViewById(R.id.btn_make_quote_save).performClick();
        File[] saved = myQuotesFolder().listFiles();
        assertEquals(1, saved.length);
        byte[] bytes = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png);
        assertTrue(png.getWidth() > 0);
        // The chosen text colour must appear in the saved PNG, which shows the text was drawn with
        // it and not only shown in the EditText.
        assertTrue(hasColour(png, red));

        // Uploading passes the saved file's path as the "image" extra and must not write a second
        // file.
        maker.findViewById(R.id.btn_make_quote_upload).performClick();
        Intent upload = nextStarted(maker);
        assertEquals(UploadQuotes.class.getName(), upload.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), upload.getStringExtra("image"));
        assertEquals(1, myQuotesFolder().listFiles().length);
    }

    /**
     * Scans every pixel for an exact ARGB match and stops at the first one; a bitmap with no
     * pixels gives false.
     */
    private static boolean hasColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == colour) return true;
        return false;
    }

    @Test
    public void myCollectionListsSharesDeletesAndOpensDetail() throws Exception {
        // Seeds one file in My quotes and two in the app folder; the assertions below expect page
        // 0 to list 1 item and page 1 to list 3.
        myQuotesFolder().mkdirs();
        File mine = new File(myQuotesFolder(), "mine.png");
        FileUtils.copyFile(CreateUploadTest.png("a.png"), mine);
        File saved1 = new File(appFolder(), "saved1.png"), saved2 = new File(appFolder(), "saved2.jpg");
        FileUtils.copyFile(CreateUploadTest.png("b.png"), saved1);
        FileUtils.copyFile(CreateUploadTest.png("c.png"), saved2);

        MainActivity main = mainWithStorage(false);
        String title = main.getString(R.string.my_collection);
        drawer(main, R.id.nav_myCollection);
        // Without permission the first drawer tap adds no fragment and asks for write storage
        // instead; the second tap, after granting, adds it under its title tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(title));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawer(main, R.id.nav_myCollection);
        Fragment collection = main.getSupportFragmentManager().findFragmentByTag(title);
        assertNotNull(collection);

        // Each page's list is stored at the index of its "someInt" argument. Adapters arrive only
        // after the loads finish, so the check is repeated until both pages have one.
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> {
            for (Fragment f : collection.getChildFragmentManager().getFragments())
                if (f instanceof MyCollectionFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recyclerView_myCollection);
                    if (list.getAdapter() != null) lists[f.getArguments().getInt("someInt")] = list;
                }
            return lists[0] != null && lists[1] != null;
        });
        assertEquals(1, lists[0].getAdapter().getItemCount());
        assertEquals(3, lists[1].getAdapter().getItemCount());

        // Tapping the tab text moves the pager to page 1.
        collection.getView().findViewById(R.id.tv_tab_text).performClick();
        idleFor(500);
        assertEquals(1, ((ViewPager) collection.getView().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView savedList = lists[1];
        // Laying out by hand makes the RecyclerView create its child views; without it getChildAt
        // would return null.
        savedList.measure(1080, 1920);
        savedList.layout(0, 0, 1080, 1920);

        // Sharing the first row starts a chooser that wraps ACTION_SEND; the stream path is kept
        // so the delete below can be checked against the same file.
        savedList.getChildAt(0).findViewById(R.id.iv_my_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String first = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(new File(first).exists());

        // Delete first asks for confirmation; the file goes away only after the positive button,
        // and the count drops from 3 to 2.
        savedList.getChildAt(0).findViewById(R.id.iv_my_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertFalse(new File(first).exists());
        assertEquals(2, savedList.getAdapter().getItemCount());

        // A second layout rebinds the rows to the adapter's contents after the removal.
        savedList.measure(1080, 1920);
        savedList.layout(0, 0, 1080, 1920);
        // Tapping the second row's image opens the detail with pos 1 and the two remaining paths.
        savedList.getChildAt(1).findViewById(R.id.iv_my).performClick();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCollectionDetail.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(1, detailIntent.getIntExtra("pos", -1));
        @SuppressWarnings("unchecked")
        ArrayList<String> paths = (ArrayList<String>) detailIntent.getSerializableExtra("array");
        assertEquals(2, paths.size());

        MyCollectionDetail detail = launch(MyCollectionDetail.class, detailIntent);
        ViewPager pager = detail.findViewById(R.id.vp_my_collection_detail);
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 0 makes share and upload act on paths.get(0).
        pager.setCurrentItem(0);
        idleFor(500);
        detail.findViewById(R.id.iv_my_detail_share).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(paths.get(0), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        detail.findViewById(R.id.iv_my_detail_upload).performClick();
        Intent upload = shadowOf(detail).getNextStartedActivity();
        assertEquals(UploadQuotes.class.getName(), upload.getComponent().getClassName());
        assertEquals(paths.get(0), upload.getStringExtra("image"));
    }

    @Test
    public void aCollectionPageWhoseViewIsMadeAgainListsItsFiles() throws Exception {
        // One file in the app folder is expected to show on tab 1 even after that tab's view is
        // made again by ListsTest.remake.
        appFolder().mkdirs();
        FileUtils.copyFile(CreateUploadTest.png("b.png"), new File(appFolder(), "saved1.png"));
        Fragment tabs = new MyQuotesCategoryFragment();
        RecyclerView first = ListsTest.tab(ListsTest.host(), tabs, 1).findViewById(R.id.recyclerView_myCollection);
        waitFor(() -> first.getAdapter() != null);
        RecyclerView list = ListsTest.remake(tabs, 1).findViewById(R.id.recyclerView_myCollection);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leavingMyCollectionWhileItLoadsDoesNotThrow() {
        MainActivity main = mainWithStorage(true);
        List<Runnable> loads = new ArrayList<>();
        // Loads started while the executor is overridden are only collected, not run; it is reset
        // right after, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        drawer(main, R.id.nav_myCollection);
        ShadowPausedAsyncTask.overrideExecutor(null);
        drawer(main, R.id.nav_home);
        assertFalse(loads.isEmpty());
        // The loads end only now, after the screen was left.
        loads.forEach(Runnable::run);
        idleFor(500);
        // The title still reading home shows the late loads did not pull the screen back to My
        // collection.
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle().toString());
    }
}
