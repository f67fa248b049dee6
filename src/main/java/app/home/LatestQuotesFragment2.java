/*
 * Shows a paged list of the most-liked quotes: image quotes in a two-column grid when the argument
 * gives 0, text quotes in one column otherwise. loadQuotes requests the current page through
 * FetchQuotesTask. Its callback appends results to quotes and to displayItems, which also carries
 * null ad slots, then calls setupAdapter. setupAdapter builds an adapter on the first page, or
 * refreshes it once the scroll listener has set loadingMore. Native ads are requested whenever an
 * adapter is built and handed to it as they load. Sticky like-change events, received between
 * onStart and onStop, replace both lists from QuoteRepository.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.FetchQuotesTask;
import app.model.BusProvider;
import app.model.LikeChangeEvent;
import app.interfaces.QuotesCallback2;
import app.model.Quote;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment2 extends Fragment {

    /**
     * Only the adapter matching quoteType is ever created and the other stays null, so every use
     * below sits behind a quoteType check or a null check.
     */
    private TextQuotesAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;
    /**
     * quotes holds only the real quotes returned so far, while displayItems holds the same quotes
     * in order with null entries marking ad slots; like-event positions index quotes.
     */
    private ArrayList<Quote> quotes, displayItems;

    private ApiClient apiClient;

    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;

    /**
     * quoteType 0 selects image quotes and other values take the text branches; page is the next
     * page to request and only advances after a non-empty page arrives.
     */
    private int quoteType, page = 1;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearManager;
    private GridLayoutManager gridManager;
    /**
     * loadingMore switches setupAdapter from building a new adapter to refreshing the current one;
     * it is set by the scroll listener and reset only in onCreateView. noMoreData stops further
     * page requests once a page comes back empty.
     */
    private Boolean loadingMore = false, noMoreData = false;

    /**
     * Kept as a field so the load listener can pass this same manager to the adapter.
     */
    private NativeAdsManager adsManager;

    /**
     * Typing does nothing; a submitted query opens SearchQuotes with the query and the current
     * quoteType, and returning true marks the submit as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", quoteType);
            startActivity(intent);

            return true;
        }
    };

    /**
     * Requests five native ads from the network named in AppConfig, only when native ads are
     * enabled. With admob each ad arrives on its own and is added to the current adapter;
     * otherwise the whole NativeAdsManager is passed over once onAdsLoaded fires. It runs right
     * after an adapter is built, because both callbacks hand ads to that adapter.
     */
    private void loadAds() {
        if (AppConfig.enableNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
                builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad) {
                        // Any exception while handing the ad to the adapter is logged and that ad
                        // is dropped.
                        try {
                            if (quoteType == 0) {
                                imageAdapter.addAdmobAd(ad);
                            } else {
                                textAdapter.addAdmobAd(ad);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A failed load is ignored and no retry is made.
                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                });
                // One request for up to 5 ads; each ad that loads reaches the listener above
                // separately.
                builder.build().loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
            } else {
                //Setting Up FAN Ad
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (quoteType == 0) {
                            imageAdapter.setNativeAdsManager(adsManager);
                        } else {
                            textAdapter.setFacebookAdsManager(adsManager);
                        }
                    }

                    // On error the adapter never receives a manager, and nothing is retried.
                    @Override
                    public void onAdError(AdError adError) {
                    }
                });

                // Initiate a request to load the ad assets.
                adsManager.loadAds();
            }
        }
    }

    /**
     * Requests the current page of most-liked quotes for the current type and user. Without a
     * network no request is sent and the no-connection message is shown. Results are applied only
     * while the fragment is attached; a non-empty page goes through setupAdapter, which picks
     * between a new adapter and a refresh by loadingMore.
     */
    private void loadQuotes() {
        if (apiClient.isNetworkAvailable()) {
            // Both branches send the user id; only the action name differs between image and text
            // quotes.
            String action = "image_quotes_top_likes", uid = "";
            if (quoteType == 0) {
                uid = AppConfig.userInfo.getId();
                action = "image_quotes_top_likes";
            } else {
                uid = AppConfig.userInfo.getId();
                action = "text_quotes_top_likes";
            }
            // Only the action, page and user id are filled in; the other fields stay empty and no
            // file is attached.
            RequestBody request = apiClient.getApiRequest(action, page, "", "", "", "", "", "", "", "", "", "", "", "", "", uid, "", null);
            new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onEnd(String status, String code, String message, ArrayList<Quote> quotes, int total) {
                    // getActivity() is null once the fragment is detached, so a late result is
                    // dropped without touching the views.
                    if (getActivity() != null) {
                        // Status "1" leads to the code checks below; any other status shows the
                        // server error in place of the list.
                        if (status.equals("1")) {
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    apiClient.showErrorDialog(message);
                                } else {
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                                // A first page refused this way leaves the message and retry shown.
                                showEmptyState(true, message);
                            } else if (quotes.size() != 0) {
                                // A non-empty page is appended to quotes in one step, then copied
                                // into displayItems quote by quote so ad slots can go between
                                // them.
                                LatestQuotesFragment2.this.quotes.addAll(quotes);
                                for (int i = 0; i < quotes.size(); i++) {
                                    displayItems.add(quotes.get(i));
                                    if (AppConfig.enableNativeAds) {
                                        // lastIndexOf(null) is -1 before any slot exists, so the
                                        // first count starts from the head of the list. For
                                        // instance, with an interval of 5 and a single page of 10
                                        // where total is 10, the 5th quote gets a slot but the
                                        // 10th does not, because quotes.size() already equals
                                        // total and it is the page's last quote.
                                        int lastNullIndex = displayItems.lastIndexOf(null);
                                        // Inserts a null ad slot after every nativeAdInterval real
                                        // quotes, counting from the last null. With a limit of 5,
                                        // the slot lands after the 5th, 10th and 15th quote. The
                                        // same null check in the grid span lookup gives it the
                                        // full row.
                                        if ((displayItems.size() - (lastNullIndex + 1)) % AppConfig.nativeAdInterval == 0) {
                                            // Skips the slot after the very last quote once the
                                            // loaded count equals total, so the list never
                                            // ends on an empty ad placeholder.
                                            if (!(((quotes.size() - 1 == i) && (LatestQuotesFragment2.this.quotes.size() == total))))
                                                displayItems.add(null);
                                        }
                                    }
                                }
                                // page advances only here, so a failed or empty response leaves
                                // the same page to be asked for again.
                                page++;
                                // Called after both lists are filled, so a newly built adapter
                                // starts with the whole page.
                                setupAdapter();
                            } else {
                                // An empty page marks the end; from then on the scroll listener
                                // only hides the progress row.
                                noMoreData = true;
                                // If no page ever loaded, the adapter is still null, so the hide
                                // is wrapped and a failure is only logged.
                                try {
                                    if (quoteType == 0) {
                                        imageAdapter.hideProgress();
                                    } else {
                                        textAdapter.hideProgress();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // With quotes already shown this keeps the list visible; with none
                                // it shows the no-quotes message.
                                showEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        } else {
                            showEmptyState(false, getString(R.string.err_server));
                        }
                        // Hidden after every attached result, whichever branch ran.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load hides the list and shows the full-screen spinner; later
                    // pages leave the list in place.
                    if (displayItems.size() == 0) {
                        displayItems.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, request).execute();
        } else {
            // Without a network page stays unchanged, so retry asks for the same page.
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Paired with register in onStart, so like events reach this fragment only while it is
        // started.
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread. An event of the matching type is removed after handling whether or
     * not its id matched, as is any event that arrives while detached; an event for the other
     * quote type is left sticky for another subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getQuoteType().equals("text") && quoteType == 1) {
                    // The lists are replaced only if the quote at the event position still carries
                    // the event's id.
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        // Both lists are replaced wholesale from QuoteRepository rather than
                        // patched in place.
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());
                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        // The event position indexes quotes, not displayItems. An out-of-range
                        // position throws; the catch below removes the event too.
                        textAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(event);
                } else if (event.getQuoteType().equals("image") && quoteType == 0) {
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());
                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    BusProvider.getBus().removeStickyEvent(event);
                }
            } else {
                BusProvider.getBus().removeStickyEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getBus().removeStickyEvent(event);
        }
    }

    /**
     * The index stored under "someInt" becomes quoteType in onCreateView, where 0 means image quotes.
     */
    public LatestQuotesFragment2 newInstance(int index) {
        // Builds and returns a new fragment; the instance this is called on is not changed.
        LatestQuotesFragment2 fragment = new LatestQuotesFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here also delivers any pending sticky like event at once.
        BusProvider.getBus().register(this);
    }

    /**
     * On the first non-empty page it builds the adapter for quoteType, sets it on the list and
     * starts ad loading; on later pages, with loadingMore true, it only refreshes the existing
     * adapter. It is reached only after a non-empty page, so displayItems always has items here.
     */
    private void setupAdapter() {
        if (!loadingMore) {
            RecyclerView.Adapter adapter;
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, displayItems, quotes);
                adapter = imageAdapter;
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, displayItems, quotes);
                adapter = textAdapter;
            }
            recyclerView.setAdapter(adapter);
            // Ads are requested once for each newly built adapter; paging alone fetches no more.
            loadAds();
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // displayItems is non-empty on this path, so this hides the message and shows the list.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list is shown only when showList is true and there are items. Every other case shows the
     * message. The flag alone does not decide the result.
     */
    private void showEmptyState(Boolean showList, String message) {
        if (showList && displayItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search view stays collapsed into its icon until the user expands it.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The query listener sends submitted searches to SearchQuotes.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds all per-view state and view references, then starts the first load; every
        // callback above uses the references found here.
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        apiClient = new ApiClient(getActivity());

        // A missing value defaults to 0, image quotes.
        quoteType = getArguments().getInt("someInt", 0);

        displayItems = new ArrayList<>();
        quotes = new ArrayList<>();
        // A view made again starts its lists empty, so paging starts again at the first page.
        page = 1;
        loadingMore = noMoreData = false;

        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);

        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (quoteType == 0) {
            // Image quotes use two columns.
            gridManager = new GridLayoutManager(getActivity(), 2);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // An item takes one column only when its view type is below 1000 and it is not
                    // the progress row; everything else spans both. With 2 columns, a quote gets
                    // span 1 and the progress row gets span 2.
                    if (imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isProgressPosition(position)) {
                        return 1;
                    }
                    return gridManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridManager);
            // The pageNum and totalItems passed in are unused; loadQuotes reads the page field
            // instead.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridManager) {
                @Override
                public void onLoadMore(int pageNum, int totalItems) {
                    if (!noMoreData) {
                        // The request starts after 500 ms, and loadingMore is set first so
                        // setupAdapter refreshes the existing adapter instead of replacing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Once the end is reached, only the progress row is removed.
                        imageAdapter.hideProgress();
                    }
                }
            });
        } else {
            // Text quotes use a single column with the same paging rule, against the text adapter.
            linearManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearManager) {
                @Override
                public void onLoadMore(int pageNum, int totalItems) {
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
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

        // Retry asks again for the current page number, which a failed load did not advance.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // The first request is made only after all views are looked up, since its callbacks use
        // them.
        loadQuotes();
        // Lets onCreateOptionsMenu add the search item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Only the adapter for the current type can exist, and it is still null if no page loaded.
        if (quoteType == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (quoteType == 1 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onDestroyView();
    }
}
