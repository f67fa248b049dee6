/*
 * Drives MainActivity against the local stub server: drawer navigation, the back stack and exit
 * dialog, caching of app details for an offline start, and the home sections with their likes,
 * shares and view-all buttons. Home tests wait until the home layout shows, then act on views and
 * read back what activity was started. For the featured pager, the attached pages are ordered by
 * left edge. Tests that need different data write a reshaped seed into a new state file and
 * restart the server on it.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.home.CategoriesFragment;
import app.home.FavouritesFragment;
import app.home.HomeFragment;
import app.home.LatestFragment;
import app.home.MyQuotesCategoryFragment;
import app.home.QuotesCategoryFragment;
import app.home.TopLikedFragment;
import app.model.Quote;
import stubserver.StubServer;

/** The main screen (drawer, back, app details) and its home. */
public class BrowseMainTest extends AppTestBase {

    /** Opens the main screen once home has loaded (storage permission granted, as My collection needs). */
    private static MainActivity openHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class, new Intent());
        // ll_home becomes visible only after the home data loads, so polling it waits for the
        // requests; the extra idle lets delayed posts run.
        waitFor(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        idleFor(100);
        return main;
    }

    private static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /** Featured page p (pages sit left to right by position). */
    private static View featured(MainActivity main, int p) {
        idleFor(100);
        ViewPager vp = main.findViewById(R.id.vp_home);
        List<View> pages = new ArrayList<>();
        // A ViewPager keeps only some pages attached, and its child order need not follow
        // position, so sorting by left edge gives page order; p must index an attached page.
        for (int i = 0; i < vp.getChildCount(); i++) pages.add(vp.getChildAt(i));
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages.get(p);
    }

    /** Taps the view and returns the quote QuoteDetailsImage was opened at (the fragment's own object). */
    @SuppressWarnings("unchecked")
    private static Quote openDetails(MainActivity main, View view) {
        view.performClick();
        Intent details = nextStarted(main);
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        // Robolectric keeps a started intent without parcelling it, so this is the same Quote
        // object the fragment holds; the like test relies on that to see the toggle.
        return ((ArrayList<Quote>) details.getSerializableExtra("arr")).get(details.getIntExtra("pos", -1));
    }

    /** What a share chooser sends: the image file, or its link. */
    private static String shared(MainActivity main) {
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // An image share carries its Uri in EXTRA_STREAM; without one, the link in EXTRA_TEXT is
        // returned.
        return stream != null ? stream.toString() : send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void assertOpensLogin(MainActivity main, View like) {
        like.performClick();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
    }

    @Test
    public void eachDrawerItemOpensItsScreenWithItsTitle() {
        MainActivity main = openHome();
        assertEquals("Home", title(main));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each drawer id is paired with the fragment it must show or the activity it must start;
        // fragments are found by the menu title used as their tag.
        Object[][] screens = {{R.id.nav_category, CategoriesFragment.class}, {R.id.nav_latest, LatestFragment.class},
                {R.id.nav_topLiked, TopLikedFragment.class}, {R.id.nav_fav, FavouritesFragment.class},
                {R.id.nav_myCollection, MyQuotesCategoryFragment.class}, {R.id.nav_home, HomeFragment.class},
                {R.id.nav_uploads, UploadQuotes.class}, {R.id.nav_quotemaker, MakeQuotesActivity.class},
                {R.id.nav_settings, SettingActivity.class}, {R.id.nav_login, LoginActivity.class}};
        for (Object[] s : screens) {
            int id = (Integer) s[0];
            assertTrue(nav.getMenu().performIdentifierAction(id, 0));
            idleFor(100);
            if (Fragment.class.isAssignableFrom((Class<?>) s[1])) {
                String tag = nav.getMenu().findItem(id).getTitle().toString();
                Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
                assertTrue(tag, ((Class<?>) s[1]).isInstance(shown) && shown.isVisible());
                // Home stays in the manager while another fragment shows, so it is visible only
                // for the home item.
                assertEquals(tag, s[1] == HomeFragment.class, main.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
                assertEquals(tag, title(main));
            } else {
                assertEquals(((Class<?>) s[1]).getName(), nextStarted(main).getComponent().getClassName());
            }
        }
        // The profile item is hidden while signed out, so it is tried last, after signIn.
        signIn();
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void backPopsToHomeThenAsksToExit() {
        MainActivity main = openHome();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        idleFor(100);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_latest, 0);
        idleFor(100);
        // Back from Latest goes straight to Home, not to Categories, leaving an empty back stack.
        main.onBackPressed();
        idleFor(100);
        assertEquals("Home", title(main));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isVisible());

        // At Home, back opens an exit dialog instead of finishing; only its positive button
        // finishes the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineCachesAppDetailsAndOfflineLoadsThem() {
        openHome();
        assertEquals("Mobile India Quotes", AppConfig.adSettings.getAppName());
        // With adSettings cleared and the device offline, the new MainActivity must restore the
        // details that the online run cached and show the not-connected toast.
        AppConfig.adSettings = null;
        setOnline(false);
        MainActivity offline = launch(MainActivity.class, new Intent());
        assertEquals("Mobile India Quotes", AppConfig.adSettings.getAppName());
        assertEquals(offline.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeFillsEachSectionWithItsCountAndSearchOpensSearchQuotes() {
        MainActivity main = openHome();
        for (int id : new int[]{R.id.tv_no_latest, R.id.tv_no_pop, R.id.tv_no_top, R.id.tv_no_text})
            assertEquals("10 Quotes", ((TextView) main.findViewById(id)).getText().toString());
        // The featured pager holds five pages with the default seed.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_qotd).getVisibility());

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        search.setQuery("love", true);
        Intent next = nextStarted(main);
        assertEquals(SearchQuotes.class.getName(), next.getComponent().getClassName());
        assertEquals("love", next.getStringExtra("search"));
    }

    @Test
    public void emptySectionsAreHidden() throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/seed.json"))).getAsJsonObject();
        JsonArray textOnly = new JsonArray();
        // Only text quotes remain, so every section that needs image quotes hides and only the
        // text section stays.
        for (JsonElement q : seed.getAsJsonArray("quotes"))
            if (q.getAsJsonObject().get("type").getAsString().equals("text")) textOnly.add(q);
        seed.add("quotes", textOnly);
        Path dir = Files.createTempDirectory("stub-server");
        Files.writeString(dir.resolve("state.json"), seed.toString());
        server.stop();
        server = StubServer.start(0, dir);
        AppConfig.baseUrl = server.baseUrl();

        MainActivity main = openHome();
        for (int id : new int[]{R.id.ll_home_featured, R.id.cv_qotd, R.id.ll_home_latest, R.id.ll_home_pop, R.id.ll_home_top})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_text).getVisibility());
    }

    @Test
    public void likeOnFeaturedAndQuoteOfDayTogglesItAndMovesItsCountByOne() {
        signIn();
        MainActivity main = openHome();
        Quote top = openDetails(main, featured(main, 0).findViewById(R.id.iv_vp_home));
        boolean wasLiked = top.isLiked();
        // getTotalLikes is a string; the expected label moves one step in the direction of the
        // toggle, so 7 liked becomes 6 and 7 unliked becomes 8.
        int likes = Integer.parseInt(top.getTotalLikes());
        featured(main, 0).findViewById(R.id.ll_vp_home_like).performClick();
        String moved = String.valueOf(likes + (wasLiked ? -1 : 1));
        // featured is looked up on each poll because the page views may change after the like.
        waitFor(() -> ((TextView) featured(main, 0).findViewById(R.id.tv_home_vp_like)).getText().toString().equals(moved));
        assertEquals(!wasLiked, top.isLiked());

        Quote qotd = openDetails(main, main.findViewById(R.id.iv_home_quote_of_day));
        wasLiked = qotd.isLiked();
        likes = Integer.parseInt(qotd.getTotalLikes());
        // Resetting the toasts first lets the single toast signal that the quote-of-the-day like
        // request has finished.
        ShadowToast.reset();
        main.findViewById(R.id.iv_home_qotd_like).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(!wasLiked, qotd.isLiked());
        // Unlike the featured check, the count here is read from the Quote object itself.
        assertEquals(likes + (wasLiked ? -1 : 1), Integer.parseInt(qotd.getTotalLikes()));
    }

    @Test
    public void likeSignedOutOpensLoginAndEachShareSharesItsOwnQuote() {
        MainActivity main = openHome();
        assertOpensLogin(main, featured(main, 0).findViewById(R.id.ll_vp_home_like));
        assertOpensLogin(main, main.findViewById(R.id.iv_home_qotd_like));

        // Each of the first two featured pages is shared and must send a name containing quote_
        // plus that page's own quote id, so one page cannot share the other's quote.
        for (int p = 0; p < 2; p++) {
            String id = openDetails(main, featured(main, p).findViewById(R.id.iv_vp_home)).getId();
            featured(main, p).findViewById(R.id.ll_vp_home_share).performClick();
            assertTrue(shared(main).contains("quote_" + id + "."));
        }
        String id = openDetails(main, main.findViewById(R.id.iv_home_quote_of_day)).getId();
        main.findViewById(R.id.iv_home_qotd_share).performClick();
        assertTrue(shared(main).contains("quote_" + id + "."));
    }

    @Test
    public void viewAllButtonsOpenTheirLists() {
        MainActivity main = openHome();
        // Each row gives the button, the expected fragment class, the title and the from argument,
        // which is null when none is passed.
        Object[][] buttons = {{R.id.button_all_latest, LatestFragment.class, "Latest", null},
                {R.id.button_all_text, LatestFragment.class, "Latest", "text"},
                {R.id.button_all_top, TopLikedFragment.class, "Top Liked", null},
                {R.id.button_all_popular, QuotesCategoryFragment.class, "Popular", null}};
        for (Object[] b : buttons) {
            main.findViewById((Integer) b[0]).performClick();
            idleFor(100);
            List<Fragment> shown = main.getSupportFragmentManager().getFragments();
            // The newest fragment is the one the button added; back then returns to home before
            // the next button is tried.
            Fragment list = shown.get(shown.size() - 1);
            assertTrue(((Class<?>) b[1]).isInstance(list) && list.isVisible());
            assertEquals(b[2], title(main));
            assertEquals(b[3], list.getArguments() == null ? null : list.getArguments().getString("from"));
            main.onBackPressed();
            idleFor(100);
        }
    }

    @Test
    public void homeOfflineShowsRetryAndRetryLoads() {
        setOnline(false);
        MainActivity main = launch(MainActivity.class, new Intent());
        View empty = main.findViewById(R.id.fl_empty);
        // An offline launch shows the retry view in place of the home layout.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_home).getVisibility());

        setOnline(true);
        // After reconnecting, retry loads home and hides the retry view.
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("10 Quotes", ((TextView) main.findViewById(R.id.tv_no_latest)).getText().toString());
    }
}
