/*
 * Shows a paged list of quotes, either image quotes in a two-column grid (contentType 0) or text
 * quotes in a single column, chosen by the "someInt" argument. onCreateView builds the views and
 * resets state, then loadQuotes sends a request for pageNumber through FetchQuotesTask. Its
 * callback appends each page to loadedItems and displayedItems, adding null ad slots, and calls
 * refreshList, which builds the adapter once and afterwards only notifies it. Scrolling near the
 * end sets refreshing and loads the next page after 500 ms. Between onStart and onStop, sticky
 * delete and like events from the bus replace both lists with QuoteRepository's contents.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.EndlessScrollListener;
import com.dalratro.utils.QuoteRepository;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.FetchQuotesTask;
import app.model.BusProvider;
import app.model.DeleteEvent;
import app.model.LikeChangeEvent;
import app.interfaces.QuotesCallback2;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both lists are handed to the adapter together: displayedItems is what the list shows, quotes
 * mixed with null ad slots, while loadedItems holds only quotes and is what event positions and
 * totalRecords are checked against.
 */
public class LatestQuotesFragment3 extends Fragment {

    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ApiClient apiClient;
    /**
     * allPagesLoaded stops further scroll loads once a page comes back empty; refreshing decides
     * whether refreshList builds a new adapter or notifies the existing one; loading keeps
     * setUserVisibleHint from starting a second load.
     */
    private Boolean allPagesLoaded, refreshing, loading;
    private AppCompatButton retryButton;
    private ArrayList<Quote> displayedItems;
    private ArrayList<Quote> loadedItems;
    /**
     * Next page to request; it starts at 1 and advances only after a page that returned quotes, so
     * retries ask for the same page again.
     */
    private int pageNumber = 1;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * 0 selects image quotes, grid layout and imageAdapter; any other value selects text quotes
     * and textAdapter.
     */
    private int contentType;
    /**
     * Visibility hints can arrive before onCreateView has run; this flag keeps loadQuotes from
     * touching views that do not exist yet.
     */
    private Boolean viewCreated = false;
    /**
     * Held as a field because the onAdsLoaded listener hands this same manager to the adapter.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * All three flags start false; onCreateView resets them again whenever the view is rebuilt.
     */
    public LatestQuotesFragment3() {
        allPagesLoaded = false;
        refreshing = false;
        loading = false;
    }

    /**
     * Sends one page request and lets the FetchQuotesTask callback update both lists and the
     * views; with no network it shows a message without sending anything.
     */
    private void loadQuotes() {
        // loading stays set while the list holds quotes; a load that ends with none clears it, so
        // the tab loads again when it is shown again.
        loading = true;
        if (apiClient.isNetworkAvailable()) {
            String action, userId;
            // Both branches read the same user id; only the action name depends on the content
            // type.
            if (contentType == 0) {
                action = "get_image_quotes";
                userId = AppConfig.userInfo.getId();
            } else {
                action = "get_text_quotes";
                userId = AppConfig.userInfo.getId();
            }
            // Only the action, the current pageNumber and the user id carry values; every other
            // argument is an empty string or null.
            RequestBody quoteRequest = apiClient.getApiRequest(action, pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", userId, "", null);
            FetchQuotesTask fetchQuotesTask = new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onStart() {
                    // The full-screen spinner covers only the first load, while the list is still
                    // empty; later pages rely on the adapter's own progress row.
                    if (displayedItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String responseString, String errorStatus, String errorMessage, ArrayList<Quote> quotes, int totalRecords) {
                    // A null context means the fragment was detached before the task ended; the
                    // whole result is then dropped, including the update to loading.
                    if (getContext() != null) {
                        // Any response other than "1" is shown as a server error, and the list is
                        // hidden in favour of the message.
                        if (responseString.equals("1")) {
                            // Status "-2" shows the server message alone, while "-1" shows it
                            // under the unauthorized-access title.
                            if (errorStatus.equals("-1") || errorStatus.equals("-2")) {
                                if (errorStatus.equals("-2")) {
                                    apiClient.showErrorDialog(errorMessage);
                                } else {
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), errorMessage);
                                }
                                // A first page refused this way leaves the message and retry shown.
                                showListOrMessage(true, errorMessage);
                            } else {
                                // An empty page marks the end of paging. If it is the first page
                                // no adapter exists yet, and the catch absorbs that failure; the
                                // message then appears only when the list is empty.
                                if (quotes.size() == 0) {
                                    allPagesLoaded = true;
                                    try {
                                        if (contentType == 0) {
                                            imageAdapter.hideProgress();
                                        } else {
                                            textAdapter.hideProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showListOrMessage(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    // loadedItems takes the whole page before the loop, so the
                                    // totalRecords test inside sees the final count while placing
                                    // slots.
                                    loadedItems.addAll(quotes);
                                    for (int i = 0; i < quotes.size(); i++) {
                                        displayedItems.add(quotes.get(i));
                                        if (AppConfig.enableNativeAds) {
                                            // a null entry marks a slot for a native ad
                                            int lastAdIndex = displayedItems.lastIndexOf(null);
                                            // Counts the quotes since the last ad slot. With no
                                            // null yet lastIndexOf returns -1, so length is the
                                            // whole size; with size 9 and the last null at 4 it is
                                            // 9 - 5 = 4.
                                            int length = (displayedItems.size() - (lastAdIndex + 1));
                                            // Insert an ad slot after every nativeAdInterval quotes
                                            // since the last null. Example: with nativeAdInterval 4,
                                            // the list runs q,q,q,q,null,q,q,q,q,null. No slot is
                                            // added after the very last quote once loadedItems
                                            // reaches totalRecords, so the list never ends on an
                                            // empty ad slot.
                                            if (length % AppConfig.nativeAdInterval == 0 && (quotes.size() - 1 != i || loadedItems.size() != totalRecords)) {
                                                displayedItems.add(null);
                                            }
                                        }
                                    }
                                    // Advanced only here, so a failed or empty response leaves the
                                    // page to request unchanged.
                                    pageNumber++;
                                    refreshList();
                                }
                            }
                        } else {
                            showListOrMessage(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = displayedItems.size() > 0;
                    }
                }
            }, quoteRequest);
            fetchQuotesTask.execute();
        } else {
            // Passing false always shows the message and hides the list, even when earlier pages
            // are already loaded.
            showListOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
            loading = displayedItems.size() > 0;
        }
    }

    /**
     * Requests up to five native ads from AdMob or from Audience Network, depending on
     * nativeAdNetwork, and hands them to whichever adapter matches contentType. It runs each time
     * refreshList builds a new adapter.
     */
    private void loadAds() {
        if (AppConfig.enableNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                // AppConfig.nativeAdId is passed as the ad unit/placement id for both ad networks.
                AdLoader.Builder builder = new AdLoader.Builder(getContext(), AppConfig.nativeAdId);
                // Each ad is handed to the adapter as it arrives; the try keeps a failure inside
                // the adapter from escaping the ad callback.
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            if (contentType == 0) {
                                imageAdapter.addAdmobAd(nativeAd);
                            } else {
                                textAdapter.addAdmobAd(nativeAd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Load failures are ignored, and the null slots already placed in displayedItems
                // stay where they are.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                AdLoader adLoader = builder.build();
                // The second argument caps this request at five ads.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                // The Audience Network manager is created asking for five ads; on success the
                // whole manager, not single ads, is given to the adapter.
                nativeAdsManager = new NativeAdsManager(getContext(), AppConfig.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (contentType == 0) {
                            imageAdapter.setNativeAdsManager(nativeAdsManager);
                        } else {
                            textAdapter.setFacebookAdsManager(nativeAdsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * While refreshing is false, each page builds a fresh adapter over the two lists and starts an
     * ad load; once a scroll load has set refreshing, later pages only notify the existing
     * adapter.
     */
    private void refreshList() {
        if (!refreshing) {
            if (contentType == 0) {
                imageAdapter = new ImageQuotesAdapter(getContext(), true, displayedItems, loadedItems);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getContext(), true, displayedItems, loadedItems);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (contentType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // After a page with quotes displayedItems is non-empty, so this shows the list; the
        // message passed here appears only if the list is empty.
        showListOrMessage(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list is shown only when asked for and it has items; otherwise the message goes into the
     * empty layout, which also holds the retry button.
     */
    private void showListOrMessage(Boolean showList, String message) {
        if (showList && displayedItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a load when the tab becomes visible, but only after the view exists and when loading
     * is clear, which happens after a load that ends with an empty list.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        if (!loading && viewCreated) {
            if (visible) {
                loadQuotes();
            }
        }
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here also delivers any sticky delete or like event that was posted while
        // this fragment was stopped.
        BusProvider.getBus().register(this);
    }

    /**
     * Instance method that builds a new fragment; the type is stored under "someInt", and
     * onCreateView reads it back with 0, image quotes, as the default.
     */
    public LatestQuotesFragment3 createWithType(int type) {
        LatestQuotesFragment3 fragment = new LatestQuotesFragment3();
        Bundle args = new Bundle();
        args.putInt("someInt", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Handles a delete only when its quote type matches this fragment's content type. Events of
     * the other type are left sticky for the other tab, while events that arrive with no context
     * are removed unhandled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(DeleteEvent deleteEvent) {
        try {
            if (getContext() != null) {
                if (deleteEvent.getQuoteType().equals("text") && contentType == 1) {
                    // Both lists are reloaded from QuoteRepository only when the quote at that
                    // position still has the event's id. An out-of-range position throws; the catch
                    // below removes the event too.
                    if (loadedItems.get(deleteEvent.getPosition()).getId().equals(deleteEvent.getItem().getId())) {
                        loadedItems.clear();
                        loadedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        displayedItems.clear();
                        // Both lists are refilled from QuoteRepository rather than edited in
                        // place, so any ad slots come only from what getSavedQuotes returns.
                        displayedItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(deleteEvent);
                } else if (deleteEvent.getQuoteType().equals("image") && contentType == 0) {
                    if (loadedItems.get(deleteEvent.getPosition()).getId().equals(deleteEvent.getItem().getId())) {
                        loadedItems.clear();
                        loadedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(deleteEvent);
                }
            } else {
                BusProvider.getBus().removeStickyEvent(deleteEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getBus().removeStickyEvent(deleteEvent);
        }
    }

    /**
     * Follows the same steps as onDelete, but the position check compares the stored quote id with
     * the event's quote id.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent likeChangeEvent) {
        try {
            if (getContext() != null) {
                if (likeChangeEvent.getQuoteType().equals("text") && contentType == 1) {
                    if (loadedItems.get(likeChangeEvent.getPosition()).getId().equals(likeChangeEvent.getQuoteId())) {
                        loadedItems.clear();
                        loadedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(likeChangeEvent);
                } else if (likeChangeEvent.getQuoteType().equals("image") && contentType == 0) {
                    if (loadedItems.get(likeChangeEvent.getPosition()).getId().equals(likeChangeEvent.getQuoteId())) {
                        loadedItems.clear();
                        loadedItems.addAll(QuoteRepository.getInstance().getQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(likeChangeEvent);
                }
            } else {
                BusProvider.getBus().removeStickyEvent(likeChangeEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getBus().removeStickyEvent(likeChangeEvent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        apiClient = new ApiClient(getContext());
        // Read before the lists and views are set up, because the layout manager, adapter and
        // first load all branch on it.
        contentType = getArguments().getInt("someInt", 0);
        displayedItems = new ArrayList<>();
        loadedItems = new ArrayList<>();
        // A view made again starts its lists empty, so paging and loading start again too.
        pageNumber = 1;
        allPagesLoaded = refreshing = loading = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            // Items with a view type below 1000 that are not the progress row take one of the two
            // columns; every other row, the progress row included, spans the full width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isProgressPosition(position))
                        return 1;
                    else
                        return gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // The page and count arguments are ignored because pageNumber tracks paging. The 500
            // ms post runs on the looper of the thread that created the Handler, and setting
            // refreshing makes refreshList notify rather than rebuild the adapter.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(final int page, final int totalItemsCount) {
                    if (!allPagesLoaded) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadQuotes();
                            }
                        }, 500L);
                    } else {
                        imageAdapter.hideProgress();
                    }
                }
            });
        } else {
            // Text quotes use a single-column list with the same delayed paging as the grid, but
            // without a span lookup.
            linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(final int page, final int totalItemsCount) {
                    if (!allPagesLoaded) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadQuotes();
                            }
                        }, 500L);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        // Retries the same pageNumber, since it advances only after a page that returned quotes.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // Set before the first load so that later visibility hints can also start loads.
        viewCreated = true;
        // Text quotes do not load here; they wait for setUserVisibleHint to report the tab as
        // visible.
        if (contentType == 0)
            loadQuotes();  //if image quotes load on start

        return rootView;
    }
}
