/*
 * Loads the latest image quotes (contentType 0) or text quotes (any other value) from the server
 * one page at a time, showing images in a two-column grid and text in a single-column list, with
 * null entries in the display list reserved for native ads. onCreateView resets the lists and
 * page, sets up the layout manager, endless scrolling and retry, then calls loadQuotes. Each
 * non-empty page is appended to quotes and displayItems and passed to refreshList, which builds
 * the adapter over those two lists on the first load and only notifies it afterwards. Like events
 * from the bus can replace both lists from QuoteRepository.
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
import com.google.android.gms.ads.AdLoader;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.FetchQuotesTask;
import app.model.BusProvider;
import app.model.LikeChangeEvent;
import app.interfaces.QuotesCallback2;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment extends Fragment {
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;

    private ImageQuotesAdapter latestAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * quotes holds only the fetched quotes in server order, and total and like-event positions are
     * measured against it; displayItems holds the same quotes with a null inserted at each native
     * ad slot.
     */
    private ArrayList<Quote> displayItems, quotes;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ApiClient apiClient;

    /**
     * loadingMore stays false until the first scroll-triggered load and then stays true until the
     * view is made again, which makes refreshList notify the existing adapter instead of building
     * a new one; endReached is set once an empty page comes back and stops further scroll loads.
     */
    private Boolean loadingMore = false, endReached = false;
    /**
     * page is the next server page to request, starting at 1; contentType comes from the "someInt"
     * argument.
     */
    private int page = 1, contentType;

    /**
     * Kept in a field so the load listener can hand the same manager to the adapter.
     */
    private NativeAdsManager adsManager;

    /**
     * Requests the current page for the current user and, when the request ends, appends results,
     * sets endReached or shows an error. It is called for the first page, by the retry button and
     * by the endless scroll listener; without a network it only shows the offline message.
     */
    private void loadQuotes() {
        if (apiClient.isNetworkAvailable()) {
            // The two requests differ only in the action name; apart from page and the user id,
            // every argument is an empty string or null.
            RequestBody quoteRequest = (contentType == 0)
                    ? apiClient.getApiRequest("image_quotes_latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null)
                    : apiClient.getApiRequest("text_quotes_latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null);

            new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only while nothing is loaded yet; later
                    // pages leave the list on screen.
                    if (displayItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String responseCode, String message, ArrayList<Quote> pageQuotes, int total) {
                    // A response that arrives after the fragment has left its activity is dropped,
                    // since getString needs a host.
                    if (getActivity() != null) {
                        // A status of "1" means the server answered, and responseCode then
                        // separates refusals from data; any other status is handled as a server
                        // error.
                        if (status.equals("1")) {
                            // A responseCode of -2 shows the server's message alone, and -1 shows
                            // it under the unauthorised-access title; neither case changes page or
                            // the lists.
                            if (responseCode.equals("-1") || responseCode.equals("-2")) {
                                if (responseCode.equals("-2")) {
                                    apiClient.showErrorDialog(message);
                                } else {
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                                // A first page refused this way leaves the message and retry shown.
                                showStatus(true, message);
                            } else {
                                if (pageQuotes.size() != 0) {
                                    quotes.addAll(pageQuotes);

                                    for (int i = 0; i < pageQuotes.size(); i++) {
                                        displayItems.add(pageQuotes.get(i));

                                        // A null entry marks a native ad slot after every nativeAdInterval quotes
                                        if (AppConfig.enableNativeAds) {
                                            // Counting from just after the last null gives the
                                            // number of quotes added since the previous ad slot;
                                            // with no null yet, lastIndexOf returns -1 and the
                                            // count is the whole list size.
                                            int lastIndex = displayItems.lastIndexOf(null);
                                            int itemsSinceLastAd = displayItems.size() - (lastIndex + 1);

                                            // With a nativeAdInterval of 4, a null is appended after
                                            // the 4th, 8th and 12th quote, so displayItems grows
                                            // by one slot per four quotes.
                                            if ((itemsSinceLastAd % AppConfig.nativeAdInterval == 0)) {
                                                // No slot follows the very last quote overall: with
                                                // total 8 and an interval of 4, the 8th quote is the
                                                // last of its page and quotes.size() is already 8
                                                // from the addAll above, so the list ends on a
                                                // quote.
                                                if (!(pageQuotes.size() - 1 == i && quotes.size() == total))
                                                    displayItems.add(null);
                                            }
                                        }
                                    }

                                    // page advances only here, so after an error or refusal the
                                    // next load or retry requests the same page again.
                                    page = page + 1;
                                    refreshList();
                                } else {
                                    // An empty page means everything has been fetched, so scroll
                                    // loads stop from now on.
                                    endReached = true;
                                    // If the very first page is empty, refreshList has never run
                                    // and no adapter exists yet; the exception this raises is
                                    // caught and only printed.
                                    try {
                                        if (contentType == 0) {
                                            latestAdapter.hideProgress();
                                        } else {
                                            textAdapter.hideProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If quotes are already shown, this keeps the list; if none
                                    // are, it shows the no-quotes message.
                                    showStatus(true, getString(R.string.err_no_quotes_found));
                                }
                            }

                        } else {
                            // A false status always replaces the list with the message, even when
                            // earlier pages are on screen.
                            showStatus(false, getString(R.string.err_server));
                        }

                        // The spinner is hidden on every outcome, including refusals and an empty
                        // page.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, quoteRequest).execute();

        } else {
            showStatus(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests up to five native ads, from AdMob when nativeAdNetwork is "admob" and otherwise
     * from the Facebook NativeAdsManager, and passes the results to the adapter for the current
     * content type. It runs from refreshList right after a new adapter is set, so the callbacks
     * find that adapter; load failures are ignored.
     */
    private void loadAds() {
        if (AppConfig.enableNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);

                builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                        try {
                            if (contentType == 0) {
                                latestAdapter.addAdmobAd(nativeAd);
                            } else {
                                textAdapter.addAdmobAd(nativeAd);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                });

                // The second argument asks for up to five ads in one request.
                builder.build().loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (contentType == 0) {
                            latestAdapter.setNativeAdsManager(adsManager);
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
     * On the first successful load, this builds the adapter for the content type over displayItems
     * and quotes, attaches it and starts loading ads; once loadingMore is true, it only notifies
     * the existing adapter. It ends by showing the list, because it runs only after at least one
     * item was added.
     */
    private void refreshList() {
        RecyclerView.Adapter adapter;

        if (!loadingMore) {
            if (contentType == 0) {
                latestAdapter = new ImageQuotesAdapter(getActivity(), false, displayItems, quotes);
                adapter = latestAdapter;
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, displayItems, quotes);
                adapter = textAdapter;
            }

            recyclerView.setAdapter(adapter);

            loadAds();
        } else {
            if (contentType == 0) {
                latestAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }

        showStatus(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * A true status with items shows the list; anything else, including a true status with an
     * empty list, puts the text in the empty view and hides the list.
     */
    private void showStatus(Boolean status, String value) {
        if (status && displayItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(value);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; because the subscriber is sticky, a
        // like posted while the fragment is stopped is delivered when it registers again.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * This instance method builds a separate fragment; the value stored under "someInt" becomes
     * contentType in onCreateView and defaults to 0 when absent.
     */
    public LatestQuotesFragment newInstance(int value) {
        LatestQuotesFragment fragment = new LatestQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only events for this fragment's type are handled ("text" with contentType 1, "image" with
     * 0), and only when the quote at the event's position in quotes still has the event's id. In
     * that case both lists are replaced with QuoteRepository's quotes and saved quotes, the
     * adapter is notified and page is kept. Handled events are removed from the sticky store
     * whether they succeed or fail, but the early return leaves events of the other type in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getQuoteType().equals("text") && contentType == 1) {
                    // An out-of-range position or a missing adapter throws here or below and lands
                    // in the catch, which still removes the event.
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());

                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        textAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (!event.getQuoteType().equals("image") || contentType != 0) {
                        return;
                    }
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());

                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        latestAdapter.notifyDataSetChanged();
                    }
                }
            }

            BusProvider.getBus().removeStickyEvent(event);
        } catch (Exception e) {
            BusProvider.getBus().removeStickyEvent(event);
        }
    }

    /**
     * Submitting a query opens SearchQuotes with the text and the content type under "pos";
     * returning false on each change leaves typing to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", contentType);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search field stays collapsed to its icon until it is tapped.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        apiClient = new ApiClient(getActivity());
        // contentType is read before anything else, because loadQuotes, the layout manager and the
        // adapters all branch on it.
        contentType = getArguments().getInt("someInt", 0);

        // ArrayList to hold records
        displayItems = new ArrayList<>();
        quotes = new ArrayList<>();
        // A view made again starts its lists empty, so paging starts again at the first page.
        page = 1;
        loadingMore = endReached = false;

        // Initialise widgets in the view
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Image quotes sit two to a row; positions whose view type is 1000 or more, and the
            // progress row, take both spans and so fill a row alone.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    if (latestAdapter.getItemViewType(position) >= 1000 || latestAdapter.isProgressPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The listener's own page and count are ignored, and loadQuotes uses the
                    // fragment's page field. After a 500 ms delay, loadingMore is set so that
                    // refreshList notifies instead of rebuilding; once endReached is set, the
                    // adapter's progress row is only hidden.
                    if (!endReached) {
                        // A Handler made with no arguments binds to the current thread's looper,
                        // here the main thread that delivers scroll callbacks, so loadQuotes also
                        // starts there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        latestAdapter.hideProgress();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Same flow as the grid branch, using the text adapter.
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry requests the current page, since page advances only after a non-empty
                // page; if the failure came during a scroll load, loadingMore is still true, so a
                // successful retry notifies the existing adapter.
                loadQuotes();
            }
        });

        // The first page is requested as soon as the views exist; its callback touches them only
        // while getActivity() is non-null.
        loadQuotes();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only the adapter for this fragment's type is ever built, so only its AdMob ads are
        // destroyed; the null check covers a view destroyed before any page loaded.
        if (contentType == 0 && latestAdapter != null) {
            latestAdapter.destroyAdmobAds();
        } else if (contentType == 1 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onDestroyView();
    }
}
