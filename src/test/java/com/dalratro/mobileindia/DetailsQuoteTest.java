/*
 * Opens quote details from the app's lists as a user does and checks likes, favourites removal,
 * share and save, and how the changes reach the list behind. open taps a row through ListsTest,
 * stops the host, round-trips the intent through a Parcel, and starts the text or image details
 * screen named by the intent. firstPage waits until a list shows the expected number of rows.
 * Changes come back through sticky events on BusProvider's bus and through QuoteRepository; the
 * list consumes them when its host resumes.
 */
package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.PannableView;
import com.dalratro.utils.QuoteRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.home.FavouritesFragment;
import app.home.LatestFragment;
import app.home.MyCollectionFragment;
import app.home.QuotesCategoryFragment;
import app.home.TopLikedFragment;
import app.model.BusProvider;
import app.model.DeleteEvent;
import app.model.LikeChangeEvent;
import app.model.Quote;

public class DetailsQuoteTest extends AppTestBase {

    /** Taps the list's quote and opens the details from that intent, parcelled as Android does. */
    private static QuoteDetailsImage open(ActivityController<AppCompatActivity> host, RecyclerView list, int position) {
        // The host is paused and stopped first, as when a new screen covers it. The Parcel round
        // trip deserialises the extras, so details works on copies and any change must travel back
        // through events.
        Intent intent = ListsTest.tap(host.get(), list, position);
        host.pause().stop();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        // A class name ending in "Text" picks QuoteDetailsText; the wildcard type shows it extends
        // QuoteDetailsImage.
        Class<? extends QuoteDetailsImage> screen = intent.getComponent().getClassName().endsWith("Text")
                ? QuoteDetailsText.class : QuoteDetailsImage.class;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView firstPage(ActivityController<AppCompatActivity> host, Fragment tabs, int tab, int count) {
        // Every list kind shown here uses the rv_latest id; count is the expected number of rows
        // on the first page.
        RecyclerView list = ListsTest.tab(host, tabs, tab).findViewById(R.id.rv_latest);
        waitFor(() -> ListsTest.quoteRows(list) == count);
        return list;
    }

    @Test
    public void likeOrUnlikeSwipedQuoteShowsInTheListBehind() {
        signIn();
        // Latest images: quote 12, not liked; top liked images: quote 2, liked by the user; popular texts: quote 19.
        Object[][] lists = {{new LatestFragment(), 0, "12", 1}, {new TopLikedFragment(), 0, "2", -1},
                {new QuotesCategoryFragment(), 1, "19", 1}};
        for (Object[] l : lists) {
            int tab = (int) l[1], change = (int) l[3];
            ActivityController<AppCompatActivity> host = ListsTest.host();
            RecyclerView list = firstPage(host, (Fragment) l[0], tab, 10);
            // Opening at row 1 and paging to 0 checks that the pager follows the tapped position;
            // the like then targets index 0.
            QuoteDetailsImage details = open(host, list, 1);
            ViewPager pager = details.findViewById(R.id.vp_quote_details);
            assertEquals(1, pager.getCurrentItem());
            pager.setCurrentItem(0);
            // Only image tabs show PannableView pages.
            assertEquals(tab == 0, pager.getChildAt(0) instanceof PannableView);
            Quote quote = ((ArrayList<Quote>) details.getIntent().getSerializableExtra("arr")).get(0);
            assertEquals(l[2], quote.getId());
            TextView likes = details.findViewById(R.id.tv_details_likes);
            assertEquals(quote.getTotalLikes(), likes.getText().toString());
            // For example, totalLikes "5" with change -1 gives "4".
            String after = String.valueOf(Integer.parseInt(quote.getTotalLikes()) + change);

            details.findViewById(R.id.ll_details_like).performClick();
            waitFor(() -> likes.getText().toString().equals(after));
            LikeChangeEvent event = BusProvider.getBus().getStickyEvent(LikeChangeEvent.class);
            assertEquals(l[2], event.getQuoteId());
            assertEquals(tab == 0 ? "image" : "text", event.getQuoteType());
            assertEquals(0, event.getPosition());
            // The like also updates QuoteRepository's quote list and its saved list at the same
            // index.
            assertEquals(after, QuoteRepository.getInstance().getQuotes().get(0).getTotalLikes());
            assertEquals(change > 0, QuoteRepository.getInstance().getSavedQuotes().get(0).isLiked());

            details.finish();
            // Resuming the host lets the list consume the sticky event; the row then shows the new
            // count.
            host.restart().resume();
            waitFor(() -> BusProvider.getBus().getStickyEvent(LikeChangeEvent.class) == null);
            idleFor(100);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(after, ((TextView) row.findViewById(tab == 0 ? R.id.tv_img_likes : R.id.tv_like_text)).getText().toString());
            // The host is destroyed so the next case starts from a fresh one.
            host.pause().stop().destroy();
        }
    }

    @Test
    public void unlikingInFavouritesDropsTheQuoteThere() {
        signIn();
        ActivityController<AppCompatActivity> host = ListsTest.host();
        RecyclerView list = firstPage(host, new FavouritesFragment(), 0, 2);
        QuoteDetailsImage details = open(host, list, 0);
        // Details opened from favourites carry user=true, and unliking there posts a DeleteEvent.
        assertTrue(details.getIntent().getBooleanExtra("user", false));
        ViewPager pager = details.findViewById(R.id.vp_quote_details);

        details.findViewById(R.id.ll_details_like).performClick();
        waitFor(() -> BusProvider.getBus().getStickyEvent(DeleteEvent.class) != null);
        DeleteEvent event = BusProvider.getBus().getStickyEvent(DeleteEvent.class);
        assertEquals("4", event.getItem().getId());
        assertEquals("image", event.getQuoteType());
        assertEquals(0, event.getPosition());
        // The pager drops from 2 pages to 1 right away.
        assertEquals(1, pager.getAdapter().getCount());

        details.finish();
        host.restart().resume();
        // On resume the list drops to one row and removes the sticky DeleteEvent.
        waitFor(() -> ListsTest.quoteRows(list) == 1);
        assertNull(BusProvider.getBus().getStickyEvent(DeleteEvent.class));
    }

    @Test
    public void signedOutLikeAsksLoginShareSendsImageOrTextAndSaveListsInMyCollection() {
        // Tab 0 is images and tab 1 texts; the text case stops after the share check, so only the
        // image case saves.
        for (int tab = 0; tab < 2; tab++) {
            ActivityController<AppCompatActivity> host = ListsTest.host();
            QuoteDetailsImage details = open(host, firstPage(host, new LatestFragment(), tab, 10), 0);
            Quote quote = ((ArrayList<Quote>) details.getIntent().getSerializableExtra("arr")).get(0);
            details.findViewById(R.id.ll_details_like).performClick();
            // A signed-out like opens LoginActivity with from set to "app".
            Intent login = nextStarted(details);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("app", login.getStringExtra("from"));

            details.findViewById(R.id.iv_details_share).performClick();
            Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
            if (tab == 1) {
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote.getQuote() + "\n"));
                break;
            }
            assertEquals("image/*", share.getType());
            // The shared image file is named quote_12.jpg, after the first latest quote's id.
            assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("quote_12.jpg"));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Saving writes that file into the app folder and toasts its path.
            details.findViewById(R.id.iv_details_save).performClick();
            File saved = new File(Environment.getExternalStorageDirectory(), details.getString(R.string.app_name) + "/quote_12.jpg");
            waitFor(() -> saved.exists() && String.valueOf(ShadowToast.getTextOfLatestToast()).contains(saved.getPath()));
            // A new My collection page built with argument 1 must list exactly the one saved file.
            MyCollectionFragment images = new MyCollectionFragment().newInstance(1);
            ListsTest.host().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, images).commitNow();
            RecyclerView grid = images.getView().findViewById(R.id.recyclerView_myCollection);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        }
    }
}
