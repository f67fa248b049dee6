package com.dalratro.mobileindia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.home.FavouritesFragment;
import app.home.LatestFragment;
import app.home.QuotesCategoryFragment;
import app.home.TopLikedFragment;
import app.model.Quote;

public class ListsTabsTest extends AppTestBase {

    /** Hosts a tab fragment in a plain activity; returns the view of the page at tab. */
    static View tab(ActivityController<AppCompatActivity> host, Fragment tabs, int tab) {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        idleFor(100);
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        idleFor(100);
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments())
                if (f.getArguments().getInt("someInt") == tab && f.getView() != null) page[0] = f.getView();
            return page[0] != null;
        });
        return page[0];
    }

    static ActivityController<AppCompatActivity> host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup();
    }

    /** Quote rows the list shows (not ad slots nor the footer). */
    static int quoteRows(RecyclerView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type >= 0 && type < 1000) n++;
        }
        return n;
    }

    /** Scrolls to the end until total quotes are listed, then once more past the end. */
    static RecyclerView pageTo(View page, int total) {
        RecyclerView list = page.findViewById(R.id.rv_latest);
        waitFor(() -> quoteRows(list) > 0);
        while (quoteRows(list) < total) {
            int shown = quoteRows(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idleFor(700);
            waitFor(() -> quoteRows(list) > shown);
        }
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(700);
        waitFor(() -> true);
        idleFor(700);
        assertEquals(total, quoteRows(list));
        return list;
    }

    /** Taps the quote at position and returns the started intent. */
    static Intent tap(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(R.id.iv_by_cat);
        (target != null ? target : row.findViewById(R.id.ll_text)).performClick();
        return nextStarted(activity);
    }

    private static void opensDetails(Activity activity, RecyclerView list, Class<?> details, int total, String firstId) {
        Intent intent = tap(activity, list, 0);
        assertEquals(details.getName(), intent.getComponent().getClassName());
        ArrayList<Quote> arr = (ArrayList<Quote>) intent.getSerializableExtra("arr");
        assertEquals(total, arr.size());
        assertEquals(firstId, arr.get(intent.getIntExtra("pos", -1)).getId());
    }

    @Test
    public void eachListPagesAndOpensDetailsOnATap() {
        Object[][] lists = {
                {new LatestFragment(), 0, QuoteDetailsImage.class, 12, "12"},
                {new TopLikedFragment(), 1, QuoteDetailsText.class, 12, "22"},
                {new QuotesCategoryFragment(), 0, QuoteDetailsImage.class, 12, "2"}};
        for (Object[] l : lists) {
            ActivityController<AppCompatActivity> host = host();
            RecyclerView list = pageTo(tab(host, (Fragment) l[0], (int) l[1]), (int) l[3]);
            opensDetails(host.get(), list, (Class<?>) l[2], (int) l[3], (String) l[4]);
        }
    }

    @Test
    public void latestFromTextOpensTheTextTab() {
        LatestFragment latest = new LatestFragment();
        Bundle args = new Bundle();
        args.putString("from", "text");
        latest.setArguments(args);
        ActivityController<AppCompatActivity> host = host();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, latest).commitNow();
        assertEquals(1, ((ViewPager) latest.getView().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView list = pageTo(tab(host, new LatestFragment(), 1), 12);
        opensDetails(host.get(), list, QuoteDetailsText.class, 12, "24");
    }

    @Test
    public void favouritesListTheSignedInUsersLikedQuotes() {
        signIn();
        ActivityController<AppCompatActivity> host = host();
        FavouritesFragment favourites = new FavouritesFragment();
        RecyclerView images = pageTo(tab(host, favourites, 0), 2);
        opensDetails(host.get(), images, QuoteDetailsImage.class, 2, "4");
        RecyclerView texts = pageTo(tab(host(), new FavouritesFragment(), 1), 1);
        assertEquals(1, quoteRows(texts));
    }

    private static String emptyText(View page) {
        return ((TextView) page.findViewById(R.id.tv_empty)).getText().toString();
    }

    @Test
    public void listsShowEmptyAndErrorStatesAndRetry() {
        Activity activity = host().get();
        // Signed out, nobody's favourites: nothing found.
        View favourites = tab(host(), new FavouritesFragment(), 0);
        waitFor(() -> activity.getString(R.string.err_no_quotes_found).equals(emptyText(favourites)));

        setOnline(false);
        View popular = tab(host(), new QuotesCategoryFragment(), 1);
        assertEquals(activity.getString(R.string.err_internet_not_conn), emptyText(popular));
        assertEquals(View.VISIBLE, popular.findViewById(R.id.ll_empty).getVisibility());
        setOnline(true);
        popular.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> quoteRows(popular.findViewById(R.id.rv_latest)) == 10);
        assertEquals(View.GONE, popular.findViewById(R.id.ll_empty).getVisibility());

        AppConfig.baseUrl = "http://127.0.0.1:1/api/";
        View topLiked = tab(host(), new TopLikedFragment(), 0);
        View latest = tab(host(), new LatestFragment(), 0);
        waitFor(() -> activity.getString(R.string.err_server).equals(emptyText(topLiked))
                && activity.getString(R.string.err_server).equals(emptyText(latest)));
    }
}
