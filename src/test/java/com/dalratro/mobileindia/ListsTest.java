/*
 * Robolectric tests for the tabbed quote lists and the search screen. Each tab fragment is added
 * to its own bare AppCompatActivity and its ViewPager is switched to a tab. The child fragment
 * whose "someInt" argument equals that tab supplies the page view. pageTo scrolls that page's
 * RecyclerView until the footer progress bar hides, then counts quote rows, and tap clicks a row
 * and returns the activity it started. pagesAndOpensDetails chains these and checks the details
 * intent's "arr" and "pos" extras. Other tests cover remade page views, adapter positions past
 * 1000, sticky bus events for missing rows, empty and error states with retry, and search from
 * MainActivity's toolbar.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import app.home.FavouritesFragment;
import app.home.LatestFragment;
import app.home.QuotesCategoryFragment;
import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.home.TopLikedFragment;
import app.model.BusProvider;
import app.model.DeleteEvent;
import app.model.LikeChangeEvent;
import app.model.Quote;

public class ListsTest extends AppTestBase {

    /**
     * Runs the full create-to-resume setup on a plain AppCompatActivity, so a fragment can be
     * added to android.R.id.content at once.
     */
    static ActivityController<AppCompatActivity> host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup();
    }

    /** Hosts a tab fragment in a plain activity, switches to tab; returns the view of that page. */
    static View tab(ActivityController<AppCompatActivity> host, Fragment tabs, int tab) {
        // commitNow makes the fragment's view exist before the ViewPager is looked up in it; the
        // idle pauses let the pager create and settle its pages.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        idleFor(100);
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        idleFor(100);
        return page(tabs, tab);
    }

    /**
     * Waits until a child fragment whose "someInt" argument equals tab has a view; every child is
     * expected to carry arguments. The one-slot array lets the lambda hand the view out, since a
     * lambda can only capture effectively final locals.
     */
    static View page(Fragment tabs, int tab) {
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments())
                if (f.getArguments().getInt("someInt") == tab && f.getView() != null) page[0] = f.getView();
            return page[0] != null;
        });
        return page[0];
    }

    /** Quote rows the list shows (not ad slots nor the footer). */
    static int quoteRows(RecyclerView list) {
        // Counts positions whose view type is neither -1 nor 1000 or more; for example, types 0,
        // 0, 1000, 0, -1 give 3.
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type != -1 && type < 1000) n++;
        }
        return n;
    }

    /** Scrolls to the end until an empty page ends the list (its footer hides); total quotes are listed. */
    static RecyclerView pageTo(RecyclerView list, int total) {
        // The first page must be in before the loop starts, else the item count gives no footer
        // position to scroll to.
        waitFor(() -> quoteRows(list) > 0);
        View[] footer = new View[1];
        // footer starts null, so the loop scrolls at least once; it ends only when the footer seen
        // at the last position is GONE.
        while (footer[0] == null || footer[0].getVisibility() != View.GONE) {
            // While more may load, the last adapter position holds the footer.
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            idleFor(700);
            // Stops waiting when a new page has grown the list past last, or when the pb at last
            // is GONE. The assignment inside keeps that footer for the loop test. When the list
            // grew first, the older, still visible footer stays, so the loop goes round again.
            waitFor(() -> list.getAdapter().getItemCount() - 1 > last || (footer[0] =
                    list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.pb)).getVisibility() == View.GONE);
        }
        // The count is final only after the footer hides, and it must equal the whole expected
        // list.
        assertEquals(total, quoteRows(list));
        return list;
    }

    /** Taps the quote at position and returns the started intent. */
    static Intent tap(Activity activity, RecyclerView list, int position) {
        // Scrolling first lays out the row, since findViewHolderForAdapterPosition returns null
        // for a position with no laid-out holder.
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Image rows take the click on iv_by_cat; rows without it are text rows and take it on
        // ll_text.
        View image = row.findViewById(R.id.iv_by_cat);
        (image != null ? image : row.findViewById(R.id.ll_text)).performClick();
        return nextStarted(activity);
    }

    /** Pages to the end, taps the first quote: image (tab 0) or text details open at it, with all quotes. */
    static void pagesAndOpensDetails(Activity activity, RecyclerView list, int tab, int total, String firstId) {
        pageTo(list, total);
        Intent intent = tap(activity, list, 0);
        // Tab 0 is the image list and must open QuoteDetailsImage; any other tab opens
        // QuoteDetailsText.
        assertEquals((tab == 0 ? QuoteDetailsImage.class : QuoteDetailsText.class).getName(), intent.getComponent().getClassName());
        // arr must hold the whole paged list, and pos must point at the tapped first quote; a
        // missing pos gives -1 and get throws.
        ArrayList<Quote> arr = (ArrayList<Quote>) intent.getSerializableExtra("arr");
        assertEquals(total, arr.size());
        assertEquals(firstId, arr.get(intent.getIntExtra("pos", -1)).getId());
    }

    @Test
    public void eachListPagesAndOpensDetailsOnATap() {
        // Favourites lists the signed-in user's liked quotes: images 4 and 2, text 13.
        signIn();
        // Each row holds the fragment, the tab, the expected quote count and the id of the first
        // quote.
        Object[][] lists = {{new LatestFragment(), 0, 12, "12"}, {new TopLikedFragment(), 1, 12, "22"},
                {new QuotesCategoryFragment(), 0, 12, "2"}, {new FavouritesFragment(), 0, 2, "4"},
                {new FavouritesFragment(), 1, 1, "13"}};
        for (Object[] l : lists) {
            // A fresh host per list keeps each fragment in its own activity's content view.
            ActivityController<AppCompatActivity> host = host();
            RecyclerView list = tab(host, (Fragment) l[0], (int) l[1]).findViewById(R.id.rv_latest);
            pagesAndOpensDetails(host.get(), list, (int) l[1], (int) l[2], (String) l[3]);
        }
    }

    /** Detaches and attaches a tab's page, as a pager does with a page it leaves: its view is made again. */
    static View remake(Fragment tabs, int tab) {
        // Finds the child page for tab by its "someInt" argument; with no match, page stays null
        // and detach fails. Detaching destroys the page's view and attaching builds a new one,
        // which is returned.
        Fragment page = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("someInt") == tab) page = f;
        tabs.getChildFragmentManager().beginTransaction().detach(page).commitNow();
        tabs.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        idleFor(100);
        return page.getView();
    }

    @Test
    public void aPageWhoseViewIsMadeAgainListsFromItsFirstPageAgain() {
        signIn();
        Object[][] lists = {{new LatestFragment(), 0, 12}, {new TopLikedFragment(), 1, 12},
                {new QuotesCategoryFragment(), 0, 12}, {new FavouritesFragment(), 0, 2}};
        for (Object[] l : lists) {
            // The list is paged to its end first, so the remade view must load from page one again
            // and reach the same count rather than carry on from the end.
            pageTo(tab(host(), (Fragment) l[0], (int) l[1]).findViewById(R.id.rv_latest), (int) l[2]);
            pageTo(remake((Fragment) l[0], (int) l[1]).findViewById(R.id.rv_latest), (int) l[2]);
        }
    }

    @Test
    public void quoteRowsPastAThousandStayQuoteRows() {
        AppCompatActivity activity = host().get();
        // 1001 entries make position 1000 a real quote position; one shared Quote fills them all,
        // since only view types and holders are checked.
        ArrayList<Quote> quotes = new ArrayList<>(Collections.nCopies(1001, new Quote()));
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.Adapter text = new TextQuotesAdapter(activity, false, quotes, quotes);
        // The holder made for position 1000 must be a quote row: tv_quote for text, iv_by_cat for
        // image.
        assertNotNull(text.onCreateViewHolder(parent, text.getItemViewType(1000)).itemView.findViewById(R.id.tv_quote));
        RecyclerView.Adapter image = new ImageQuotesAdapter(activity, false, quotes, quotes);
        assertNotNull(image.onCreateViewHolder(parent, image.getItemViewType(1000)).itemView.findViewById(R.id.iv_by_cat));
    }

    @Test
    public void eventsForAPositionPastTheListAreNotDeliveredAgain() {
        signIn();
        // Waits for the two image favourites, so the list is bound before the events arrive.
        waitFor(() -> quoteRows(tab(host(), new FavouritesFragment(), 0).findViewById(R.id.rv_latest)) == 2);
        // Position 99 lies past the two rows; after an idle, both sticky events must be gone from
        // the bus, so a later subscriber does not receive them again.
        BusProvider.getBus().postSticky(new DeleteEvent(new Quote(), 99, "image"));
        BusProvider.getBus().postSticky(new LikeChangeEvent(true, 99, "", "4", "image"));
        idleFor(100);
        assertNull(BusProvider.getBus().getStickyEvent(DeleteEvent.class));
        assertNull(BusProvider.getBus().getStickyEvent(LikeChangeEvent.class));
    }

    @Test
    public void latestFromTextOpensTheTextTab() {
        // The "from" argument is set before the fragment is added, so its creation already picks
        // tab 1.
        LatestFragment latest = new LatestFragment();
        Bundle args = new Bundle();
        args.putString("from", "text");
        latest.setArguments(args);
        ActivityController<AppCompatActivity> host = host();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, latest).commitNow();
        idleFor(100);
        assertEquals(1, ((ViewPager) latest.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The text page is read straight away because the pager already shows it; its first quote
        // has id 24.
        pagesAndOpensDetails(host.get(), page(latest, 1).findViewById(R.id.rv_latest), 1, 12, "24");
    }

    /**
     * Works for a page or for the ll_empty layout, since findViewById searches the view itself and
     * its children.
     */
    private static String emptyText(View page) {
        return ((TextView) page.findViewById(R.id.tv_empty)).getText().toString();
    }

    @Test
    public void listsShowEmptyAndErrorStatesAndRetry() throws Exception {
        // This activity only resolves strings; each tab below gets its own host.
        Activity activity = host().get();
        // Signed out, nobody's favourites: nothing found.
        View favourites = tab(host(), new FavouritesFragment(), 0);
        waitFor(() -> activity.getString(R.string.err_no_quotes_found).equals(emptyText(favourites)));

        // Offline, the error shows at once with no waiting. Once back online, the retry button
        // reloads: 10 rows appear and the empty layout hides.
        setOnline(false);
        View popular = tab(host(), new QuotesCategoryFragment(), 1);
        assertEquals(activity.getString(R.string.err_internet_not_conn), emptyText(popular));
        assertEquals(View.VISIBLE, popular.findViewById(R.id.ll_empty).getVisibility());
        setOnline(true);
        popular.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> quoteRows(popular.findViewById(R.id.rv_latest)) == 10);
        assertEquals(View.GONE, popular.findViewById(R.id.ll_empty).getVisibility());

        // A tab whose first load failed loads when it is shown again.
        signIn();
        setOnline(false);
        FavouritesFragment liked = new FavouritesFragment();
        // The text tab's load fails offline; leaving tab 1 for tab 0 and coming back must load it
        // again and show the single text favourite.
        View texts = tab(host(), liked, 1);
        assertEquals(View.VISIBLE, texts.findViewById(R.id.ll_empty).getVisibility());
        setOnline(true);
        ViewPager pager = liked.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        idleFor(100);
        pager.setCurrentItem(1);
        waitFor(() -> quoteRows(texts.findViewById(R.id.rv_latest)) == 1);

        // A refused first page shows its message with the retry button.
        HttpServer refusing = oneAnswerServer("{\"status\":\"1\",\"code\":\"-1\",\"message\":\"Bad sign\"}");
        // Stopping the server in finally frees it even when a wait or an assertion fails.
        try {
            View latest = tab(host(), new LatestFragment(), 0);
            // The message field of the refused answer becomes the empty text.
            waitFor(() -> "Bad sign".equals(emptyText(latest)));
            assertEquals(View.VISIBLE, latest.findViewById(R.id.ll_empty).getVisibility());
        } finally {
            refusing.stop(0);
        }

        // Points the API at port 1 on loopback, where the test starts no server, so the load fails
        // and err_server is shown.
        AppConfig.baseUrl = "http://127.0.0.1:1/api/";
        View topLiked = tab(host(), new TopLikedFragment(), 0);
        waitFor(() -> activity.getString(R.string.err_server).equals(emptyText(topLiked)));
    }

    private static SearchQuotes search(String query, int pos) {
        // pos picks the tab the search runs for: 0 for image quotes, 1 for text.
        return launch(SearchQuotes.class, new Intent().putExtra("search", query).putExtra("pos", pos));
    }

    @Test
    public void searchListsQuotesWhoseTextOrTagsMatchPaged() {
        // "e" is in all 12 image quotes; "life" is in the text of 3 text quotes and only in the tags of 3 more.
        SearchQuotes images = search("e", 0);
        // Both searches page to their end and open details at the first match.
        pagesAndOpensDetails(images, images.findViewById(R.id.rv_search_quotes), 0, 12, "12");
        SearchQuotes texts = search("life", 1);
        pagesAndOpensDetails(texts, texts.findViewById(R.id.rv_search_quotes), 1, 6, "24");

        SearchQuotes none = search("zebra", 0);
        // A query with no match puts err_no_quotes_found into the empty layout's text.
        waitFor(() -> none.getString(R.string.err_no_quotes_found).equals(emptyText(none.findViewById(R.id.ll_empty))));
    }

    @Test
    public void searchFromTheListShownInMainOpensSearchQuotesForItsTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // Calls the drawer handler directly, as a tap on nav_latest would, then finds the Latest
        // fragment by its tag string.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_latest));
        idleFor(100);
        Fragment latest = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.latest));
        ((ViewPager) latest.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(100);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("life", true);
        Intent search = nextStarted(main);
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals("life", search.getStringExtra("search"));
        assertEquals(1, search.getIntExtra("pos", -1));
    }
}
