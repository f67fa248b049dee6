/*
 * Exercises the categories screen and QuotesByCategory against the local stub server. The shown
 * tab is found by matching the ViewPager's current item to each child fragment's someInt argument.
 * Rows are tapped with synthetic touch events, and the started intent's cid, cname and pos extras
 * are checked. Tests reseed the server to check paging and ad-slot placement, toggle connectivity
 * for the retry path, and check back navigation after a start from a push.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import stubserver.StubServer;

/** The categories screen and the quotes of one category. */
public class BrowseCategoryTest extends AppTestBase {

    /** The list of the category tab on screen, with its names. */
    private static RecyclerView shownTab(MainActivity main, List<String> names) {
        // The short idle lets a tab switch settle and lay out its rows before they are read.
        idleFor(100);
        int tab = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("Categories").getChildFragmentManager().getFragments()) {
            // Pages of the other tabs stay in the child fragment manager, so only the page whose
            // someInt equals the current item is read.
            if (page.getArguments().getInt("someInt") != tab) continue;
            RecyclerView rv = page.getView().findViewById(R.id.rv_category);
            names.clear();
            // findViewByPosition gives null for rows that are not laid out, so this expects every
            // category row of the tab to be on screen.
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
                names.add(((TextView) rv.getLayoutManager().findViewByPosition(i).findViewById(R.id.textView)).getText().toString());
            return rv;
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Taps row position of the list and checks the QuotesByCategory it opens. */
    private static void assertTapOpens(MainActivity main, RecyclerView rv, int position, String id, String name, int tab) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The DOWN and the UP 50 ms later both land at the row's center in the list's own
        // coordinates, forming a tap delivered through the list's touch handling.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent next = nextStarted(main);
        assertEquals(QuotesByCategory.class.getName(), next.getComponent().getClassName());
        // Comparing lists checks all three extras at once; pos is the tab index, and -1 means it
        // was missing.
        assertEquals(Arrays.asList(id, name, tab),
                Arrays.asList(next.getStringExtra("cid"), next.getStringExtra("cname"), next.getIntExtra("pos", -1)));
    }

    private static QuotesByCategory openCategory(String id, String name, int tab) {
        return launch(QuotesByCategory.class, new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", id).putExtra("cname", name).putExtra("pos", tab));
    }

    private static String emptyText(QuotesByCategory screen) {
        return screen.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.tv_empty)).getText().toString() : null;
    }

    /** Scrolls to the last row and lets onLoadMore's 500 ms delay pass. */
    private static void scrollToEnd(RecyclerView rv) {
        // Showing the last row triggers the list's load-more handling for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleFor(600);
    }

    @Test
    public void tabsListCategoriesByNameSearchFiltersAndTapOpensTheCategory() {
        MainActivity main = launch(MainActivity.class, new Intent());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        waitFor(() -> main.findViewById(R.id.viewpager) != null && main.findViewById(R.id.viewpager).isShown());
        List<String> names = new ArrayList<>();
        RecyclerView images = shownTab(main, names);
        // The image tab, tab 0, lists its categories sorted by name.
        assertEquals(Arrays.asList("Friendship", "Love", "Motivation"), names);
        // Position 2 is Motivation, whose id is 1, opened from tab 0.
        assertTapOpens(main, images, 2, "1", "Motivation", 0);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // The query LO matches Love case-insensitively and filters the list to one row without
        // being submitted.
        search.setQuery("LO", false);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        shownTab(main, names);
        assertEquals(Arrays.asList("Love"), names);
        assertTapOpens(main, images, 0, "2", "Love", 0);

        // Clearing the query before collapsing the search restores the full list; the text tab is
        // then chosen through its label.
        search.setQuery("", false);
        toolbar.getMenu().findItem(R.id.search).collapseActionView();
        main.findViewById(R.id.tv_tab_text).performClick();
        RecyclerView texts = shownTab(main, names);
        assertEquals(Arrays.asList("Humour", "Life", "Success"), names);
        assertTapOpens(main, texts, 1, "4", "Life", 1);
    }

    @Test
    public void imageGridLoadsPagesOnScrollUntilAnEmptyPageWithAnAdSlotEveryLimit() throws Exception {
        // The stand-in with 20 more image quotes in category 1: 25 in all, three pages.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/seed.json"))).getAsJsonObject();
        JsonArray quotes = seed.getAsJsonArray("quotes");
        // Each copy keeps the first quote's fields but gets a fresh id from 100 to 119, so the
        // server treats them as distinct quotes.
        for (int i = 0; i < 20; i++) {
            JsonObject q = quotes.get(0).getAsJsonObject().deepCopy();
            q.addProperty("id", String.valueOf(100 + i));
            quotes.add(q);
        }
        Path dir = Files.createTempDirectory("stub-server");
        Files.writeString(dir.resolve("state.json"), seed.toString());
        // The server restarts on the written state, and baseUrl is updated because port 0 picks a
        // new port.
        server.stop();
        server = StubServer.start(0, dir);
        AppConfig.baseUrl = server.baseUrl();

        QuotesByCategory screen = openCategory("1", "Motivation", 0);
        assertEquals("Motivation", screen.getSupportActionBar().getTitle().toString());
        RecyclerView rv = screen.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> rv.getAdapter() != null);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager && rv.getAdapter() instanceof ImageQuotesAdapter);
        // 10 quotes with an ad slot after the 8th, and the progress row.
        assertEquals(12, rv.getAdapter().getItemCount());
        // Pages hold 10 quotes, so two scrolls raise the count to 20 and then 25; waitFor lets
        // each page's request finish.
        for (int loaded : new int[]{20, 25}) {
            scrollToEnd(rv);
            waitFor(() -> screen.loadedQuotes.size() == loaded);
        }
        // The third scroll fetches an empty page, which sets noMoreData.
        scrollToEnd(rv);
        waitFor(() -> screen.noMoreData);
        // An ad slot after every AppConfig.nativeAdInterval quotes, none after the last quote.
        assertEquals(25 + 3 + 1, rv.getAdapter().getItemCount());
        // With interval 8, (i + 1) % 9 == 0 holds at rows 8, 17 and 26, which must be ad rows with
        // a view type of 1000 or more; all other rows up to 27 are not.
        for (int i = 0; i < 28; i++)
            assertEquals("row " + i, (i + 1) % (AppConfig.nativeAdInterval + 1) == 0, rv.getAdapter().getItemViewType(i) >= 1000);
        assertNull(emptyText(screen));
    }

    @Test
    public void textCategoryListsItsQuotesSearchesAndAnEmptyCategorySaysSo() {
        QuotesByCategory screen = openCategory("4", "Life", 1);
        RecyclerView rv = screen.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> rv.getAdapter() != null);
        assertTrue(rv.getAdapter() instanceof TextQuotesAdapter);
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        // Category 4 holds four quotes, fewer than one page.
        assertEquals(4, screen.loadedQuotes.size());
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.tb_quotes_by_cat)).getMenu()
                .findItem(R.id.search).getActionView();
        // Submitting the query starts SearchQuotes with the text and this screen's tab.
        search.setQuery("life", true);
        Intent next = nextStarted(screen);
        assertEquals(SearchQuotes.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("life", 1), Arrays.asList(next.getStringExtra("search"), next.getIntExtra("pos", -1)));

        // An unknown id gets no quotes back, so the empty view shows the no-quotes message.
        QuotesByCategory empty = openCategory("99", "None", 0);
        waitFor(() -> emptyText(empty) != null);
        assertEquals(empty.getString(R.string.err_no_quotes_found), emptyText(empty));
    }

    @Test
    public void categoryOfflineShowsRetryAndRetryLoads() {
        setOnline(false);
        QuotesByCategory screen = openCategory("2", "Love", 0);
        // When offline, the empty view is already set when launch returns, before any request is
        // made.
        assertEquals(screen.getString(R.string.err_internet_not_conn), emptyText(screen));
        setOnline(true);
        // Once connectivity is back, the retry button loads the quotes and hides the empty view.
        screen.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView rv = screen.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> rv.getAdapter() != null);
        assertNull(emptyText(screen));
        assertEquals(4, screen.loadedQuotes.size());
    }

    @Test
    public void openedFromAPushBackReturnsToMain() {
        // Launching the splash with ispushnoti sets the static AppConfig.fromPushNotification
        // flag, which QuotesByCategory checks on back.
        launch(SplashActivity.class, new Intent().putExtra("ispushnoti", true));
        assertTrue(AppConfig.fromPushNotification);
        QuotesByCategory screen = openCategory("2", "Love", 0);
        // With the flag set, back starts MainActivity, finishes this screen and clears the flag;
        // without the flag, back only finishes.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(AppConfig.fromPushNotification);

        QuotesByCategory plain = openCategory("2", "Love", 0);
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }
}
