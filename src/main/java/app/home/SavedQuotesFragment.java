/*
 * Loads a user's quotes page by page into a RecyclerView for one tab, with 0 meaning image quotes
 * in a two-column grid and any other value meaning text quotes in a list. loadQuotes sends the
 * request; its callback appends the quotes to two shared lists and calls setupAdapter, which
 * builds the adapter once and then only refreshes it. Scrolling near the end calls loadQuotes
 * again after a short delay until an empty page sets endReached. Native ads fill null slots in the
 * lists, and like changes posted on the event bus reload both lists from QuoteRepository.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.mobileindia.SearchQuotes;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.EndlessScrollListener;
import com.dalratro.utils.QuoteRepository;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.FetchQuotesTask;
import app.interfaces.QuotesCallback2;
import app.model.Quote;
import app.model.BusProvider;
import app.model.LikeChangeEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SavedQuotesFragment extends Fragment {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ApiClient apiClient;
    /**
     * pageNumber starts at 1 and is the page sent with each request. tabType comes from the
     * "someInt" argument.
     */
    private int pageNumber = 1, tabType;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CircularProgressBar progressBar;
    private AppCompatButton retryButton;
    /**
     * Both lists are handed to the adapter. With ads enabled, allItems holds the quotes plus null
     * ad slots, while displayedItems holds only quotes, so its size can be compared with the
     * server's total.
     */
    private ArrayList<Quote> allItems, displayedItems;
    /**
     * loading is set by the first load-more and is not cleared again in this class. endReached is
     * set when a page comes back empty.
     */
    private Boolean loading = false, endReached = false;
    private TextQuotesAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;
    /**
     * Kept as a field so the listener can pass the same manager to the adapter once ads arrive.
     */
    private NativeAdsManager adsManager;


    /**
     * Ads are requested only when AppConfig.enableNativeAds is set. Each new adapter built in
     * setupAdapter triggers one call, so ads are fetched again after every rebuild but not on
     * load-more refreshes.
     */
    private void loadAds() {
        if (AppConfig.enableNativeAds) {
            // The value "admob" uses AdLoader. Any other value falls through to NativeAdsManager.
            if (AppConfig.nativeAdNetwork.equals("admob")) {

                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                        try {
                            // Each ad goes to the adapter that matches the current tab, as each
                            // one arrives.
                            if (tabType == 0) {
                                imageAdapter.addAdmobAd(unifiedNativeAd);
                            } else {
                                textAdapter.addAdmobAd(unifiedNativeAd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {

                    }
                });

                AdLoader adLoader = builder.build();
                AdRequest adRequest = new AdRequest.Builder().build();
                // Asks for up to 5 ads in one request.
                adLoader.loadAds(adRequest, 5);

            } else {

                // The third argument asks this manager for 5 ads.
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The whole manager is passed on only after its ads have loaded.
                        if (tabType == 0) {
                            imageAdapter.setNativeAdsManager(adsManager);
                        } else {
                            textAdapter.setFacebookAdsManager(adsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();

            }

        }
    }

    /**
     * Builds a separate fragment rather than setting up this one. onCreateView reads the stored
     * "someInt" value as the tab type.
     */
    public SavedQuotesFragment newInstance(int tabType) {
        SavedQuotesFragment myFragment = new SavedQuotesFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", tabType);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * The event is only acted on when its quote type matches this tab: "text" with tabType 1, "image"
     * with tabType 0. An event for the other tab is left alone. Exceptions are printed and
     * swallowed, including an out-of-range position.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getQuoteType().equals("text") && tabType == 1) {
                    // The lists are reloaded from QuoteRepository only if the item at the event's
                    // position still has the id given by getQuoteId().
                    if (displayedItems.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        displayedItems.clear();
                        displayedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        allItems.clear();
                        allItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        textAdapter.notifyDataSetChanged();
                    }
                    // The sticky event is removed once a matching tab has seen it, so it is not
                    // delivered again on the next register.
                    BusProvider.getBus().removeStickyEvent(event);
                } else if (event.getQuoteType().equals("image") && tabType == 0) {
                    if (displayedItems.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        displayedItems.clear();
                        displayedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        allItems.clear();
                        allItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        imageAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(event);
                }
            } else {
                // With no activity attached, the event is dropped without touching the lists.
                BusProvider.getBus().removeStickyEvent(event);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getBus().removeStickyEvent(event);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to while the
        // fragment is started. Registering also delivers any pending sticky LikeChangeEvent.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }


    private void loadQuotes() {
        // When offline, no request is sent, and the offline message replaces the list.
        if (apiClient.isNetworkAvailable()) {
            FetchQuotesTask task = new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onEnd(String status, String statusCode, String message, ArrayList<Quote> quotes, int totalItems) {
                    // A result arriving while getActivity() is null is dropped, with no view or list
                    // touched.
                    if (getActivity() != null) {
                        // Any status other than "1" shows the server error message.
                        if (status.equals("1")) {
                            if (statusCode.equals("-1") || statusCode.equals("-2")) {
                                if (statusCode.equals("-2"))
                                    apiClient.showErrorDialog(message);
                                else
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                // A first page refused this way leaves the message and retry shown.
                                showEmptyState(true, message);
                            } else if (quotes.size() != 0) {
                                displayedItems.addAll(quotes);
                                for (int i = 0; i < quotes.size(); i++) {
                                    allItems.add(quotes.get(i));
                                    if (AppConfig.enableNativeAds) {
                                        // a null entry marks an ad slot after every block of quotes
                                        int adPos = allItems.lastIndexOf(null);
                                        // Counts the quotes appended since the last null. With
                                        // nativeAdInterval 4, a null follows quotes 4, 8, 12, and so
                                        // on. nativeAdInterval must be non-zero, or the modulo throws
                                        // ArithmeticException.
                                        if ((allItems.size() - (adPos + 1)) % AppConfig.nativeAdInterval == 0) {
                                            // The null is skipped for the last quote of a batch
                                            // only when displayedItems has reached totalItems, so
                                            // no ad slot trails the complete list. Example with
                                            // interval 4 and a total of 8: after the 8th quote,
                                            // both conditions fail and no null is added.
                                            if (quotes.size() - 1 != i || displayedItems.size() != totalItems) {
                                                allItems.add(null);
                                            }
                                        }
                                    }
                                }
                                // The page number only advances after a non-empty page, so a
                                // refused, failed or offline request retries the same page.
                                pageNumber++;
                                setupAdapter();
                            } else {
                                // An empty page marks the end, so later load-more calls only hide
                                // the footer progress.
                                endReached = true;
                                try {
                                    if (tabType == 0)
                                        imageAdapter.hideProgress();
                                    else
                                        textAdapter.hideProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        } else
                            showEmptyState(false, getString(R.string.err_server));
                        // Runs after every branch above, so the full-screen spinner from onStart
                        // is always hidden when an attached fragment gets a result.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {

                    // The spinner and hidden views apply only to the first load; later pages rely
                    // on the adapter's own progress footer.
                    if (allItems.size() == 0) {
                        allItems.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiClient.getApiRequest(tabType == 0 ? "image_quotes_popular" : "text_quotes_popular", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null));
            task.execute();
        } else {
            // Passing false always takes the message branch of showEmptyState, which hides the
            // list even if quotes are already loaded.
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The first call, or any call while loading is false, builds a new adapter over both lists.
     * Once onLoadMore has set loading, calls only refresh the existing adapter through notifyDataSetChanged().
     */
    private void setupAdapter() {
        if (!loading) {

            RecyclerView.Adapter adapter;
            if (tabType == 0)
                adapter = imageAdapter = new ImageQuotesAdapter(getActivity(), false, allItems, displayedItems);
            else
                adapter = textAdapter = new TextQuotesAdapter(getActivity(), false, allItems, displayedItems);
            recyclerView.setAdapter(adapter);
            loadAds();
        } else {
            if (tabType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // Shows the list if allItems has any entry. Otherwise it shows the no-quotes message.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    private void showEmptyState(Boolean dataExists, String message) {
        // Both conditions must hold to show the list. For example, dataExists true with an empty
        // allItems still shows the message.
        if (dataExists && allItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Submitting opens SearchQuotes with the query and the current tab type. Returning false on
     * text change leaves typing to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", tabType);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the search menu replaces whatever items the menu already held,
        // instead of adding to them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        apiClient = new ApiClient(getActivity());

        // getArguments() must be non-null, so the fragment has to come from newInstance. A missing
        // key falls back to 0, the image tab.
        tabType = getArguments().getInt("someInt", 0);
        allItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        // A view made again starts its lists empty, so paging starts again at the first page.
        pageNumber = 1;
        loading = endReached = false;

        progressBar = rootView.findViewById(R.id.pb_latest);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);
        retryButton = rootView.findViewById(R.id.btn_empty_try);

        recyclerView = rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        // Tab 0 uses a two-column grid, and any other tab uses a single-column list.
        if (tabType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items whose getItemViewType() value is 1000 or more, and ad positions, take getSpanCount() spans.
                    // All other items take one.
                    return imageAdapter.getItemViewType(position) >= 1000 || imageAdapter.isProgressPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The page argument from the listener is not used; the pageNumber field
                    // decides which page is requested.
                    if (!endReached) {
                        // The 500 ms delay comes before loading is set and loadQuotes runs on the
                        // main thread.
                        int delay = 500;
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, delay);
                    } else {
                        // Once the end is reached, scrolling only removes the adapter's progress
                        // footer.
                        imageAdapter.hideProgress();

                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        int delay = 500;
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, delay);
                    } else {
                        // Same end-of-list handling as the grid branch, applied to the text
                        // adapter.
                        textAdapter.hideProgress();

                    }
                }
            });
        }
        // Retry asks again for the current pageNumber, since a failed or refused page never
        // advances it.
        retryButton.setOnClickListener(v -> loadQuotes());

        // Starts the first page as soon as the view is built.
        loadQuotes();


        // Without this, onCreateOptionsMenu would not be called and the search action would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the adapter for this tab is cleaned up, and nothing is done if no page has built an
        // adapter yet.
        if (tabType == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (tabType == 1 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onDestroyView();
    }
}
