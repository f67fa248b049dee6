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

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.TextQuotesAdapter;
import app.quotes.task.FetchQuotesTask;
import app.quotes.event.BusProvider;
import app.quotes.event.LikeChangeEvent;
import app.quotes.callback.QuotesCallback2;
import app.quotes.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import g.e0;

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
    private ArrayList<Quote> displayItems, quotes;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ApiClient apiClient;

    private Boolean loadingMore = false, endReached = false;
    private int page = 1, contentType;

    private NativeAdsManager adsManager;

    private void loadQuotes() {
        if (apiClient.isConnected()) {
            e0 quoteRequest = (contentType == 0)
                    ? apiClient.fetchQuotes("image_quotes_latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getUserId(), "", null)
                    : apiClient.fetchQuotes("text_quotes_latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getUserId(), "", null);

            new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only on the first load; later pages rely on
                    // the list footer instead.
                    if (displayItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String responseCode, String message, ArrayList<Quote> quotes2, int total) {
                    // The result can arrive after the fragment has left its host; without a host
                    // there are no views or strings to update.
                    if (n() != null) {
                        if (status.equals("1")) {
                            // Status "1" means the call itself succeeded; the response codes -1
                            // and -2 still carry an error message and add no quotes.
                            if (responseCode.equals("-1") || responseCode.equals("-2")) {
                                if (responseCode.equals("-2")) {
                                    apiClient.showError(message);
                                } else {
                                    apiClient.showDialog(P(R.string.error_unauth_access), message);
                                }
                            } else {
                                if (quotes2.size() != 0) {
                                    // quotes holds only real quotes while displayItems mixes in
                                    // null ad slots; both adapters are given both lists, so each
                                    // must be appended in step.
                                    quotes.addAll(quotes2);

                                    for (int i = 0; i < quotes2.size(); i++) {
                                        displayItems.add(quotes2.get(i));

                                        // A null entry marks a native ad slot after every adRetryLimit quotes
                                        if (AppConfig.enableRemoteConfig) {
                                            // Counts quotes added since the most recent ad slot;
                                            // with no null yet, lastIndexOf gives -1 and the count
                                            // starts at zero.
                                            int lastIndex = displayItems.lastIndexOf(null);
                                            int itemsLeft = displayItems.size() - (lastIndex + 1);

                                            // With an adRetryLimit of 4, a null is appended after
                                            // the 4th, 8th and 12th quote, so displayItems grows
                                            // by one slot per four quotes.
                                            if ((itemsLeft % AppConfig.adRetryLimit == 0)) {
                                                // No ad slot is added after the very last quote once
                                                // the whole total has been fetched, so the list
                                                // never ends on an empty ad slot.
                                                if (!(quotes2.size() - 1 == i && quotes.size() == total))
                                                    displayItems.add(null);
                                            }
                                        }
                                    }

                                    // The page number moves forward only after a non-empty page,
                                    // so a failed or empty fetch asks for the same page next time.
                                    page = page + 1;
                                    refreshList();
                                } else {
                                    // An empty page means there is nothing more to fetch; from
                                    // here on the scroll listeners only hide the footer and do not
                                    // request again.
                                    endReached = true;
                                    try {
                                        if (contentType == 0) {
                                            latestAdapter.hideFooter();
                                        } else {
                                            textAdapter.hideFooter();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showStatus(true, P(R.string.err_no_quotes_found));
                                }
                            }

                        } else {
                            showStatus(false, P(R.string.err_server));
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, quoteRequest).execute();

        } else {
            showStatus(false, P(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadAds() {
        if (AppConfig.enableRemoteConfig) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(n(), AppConfig.userEmail);

                builder.e(new com.google.android.gms.ads.formats.j.a() {
                    @Override
                    public void v(com.google.android.gms.ads.formats.j nativeAd) {
                        try {
                            if (contentType == 0) {
                                latestAdapter.addNativeAd(nativeAd);
                            } else {
                                textAdapter.addNativeAd(nativeAd);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.f(new com.google.android.gms.ads.c_2() {
                    @Override
                    public void H(int i) {
                    }
                });

                // Five ads are requested at once, the same count the other network's manager is
                // built with.
                builder.a().b(new com.google.android.gms.ads.e_2.a().d(), 5);
            } else {
                adsManager = new NativeAdsManager(n(), AppConfig.userEmail, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (contentType == 0) {
                            latestAdapter.setNativeAdsManager(adsManager);
                        } else {
                            textAdapter.setNativeAdsManager(adsManager);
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

    private void refreshList() {
        RecyclerView.g_2 adapter;

        // A fresh adapter is built only when loadingMore is false, which covers the first page and
        // retries; paged loads only notify the existing adapter.
        if (!loadingMore) {
            if (contentType == 0) {
                latestAdapter = new ImageQuotesAdapter(n(), false, displayItems, quotes);
                adapter = latestAdapter;
            } else {
                textAdapter = new TextQuotesAdapter(n(), false, displayItems, quotes);
                adapter = textAdapter;
            }

            recyclerView.setAdapter(adapter);

            // Ads are requested each time a new adapter is made, because the new adapter holds no
            // ads yet.
            loadAds();
        } else {
            if (contentType == 0) {
                latestAdapter.h();
            } else {
                textAdapter.h();
            }
        }

        // Called with true, so the list shows whenever it has items and the empty text only when
        // displayItems is still empty.
        showStatus(true, P(R.string.err_no_quotes_found));
    }

    private void showStatus(Boolean status, String value) {
        // An error status always shows the empty layout with the message, even when items are
        // already listed.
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
    public void J0() {
        super.J0();
        BusProvider.getInstance().p(this);
    }

    @Override
    public void K0() {
        BusProvider.getInstance().s(this);
        super.K0();
    }

    /**
     * A new fragment is returned, so this is called on a throwaway instance; the value is read
     * back as contentType.
     */
    public LatestQuotesFragment newInstance(int value) {
        LatestQuotesFragment fragment = new LatestQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", value);
        fragment.t1(args);
        return fragment;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (n() != null) {
                if (event.getContentType().equals("text") && contentType == 1) {
                    // Only reloads when the quote at the event's position still has the same id,
                    // so an event for a list that has since changed is ignored.
                    if (quotes.get(event.getPosition()).getQuoteId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());

                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        textAdapter.h();
                    }
                } else {
                    if (!event.getContentType().equals("image") || contentType != 0) {
                        // Events for the other content type are left for the fragment showing that
                        // type.
                        return;
                    }
                    if (quotes.get(event.getPosition()).getQuoteId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(QuoteRepository.getInstance().getQuotes());

                        displayItems.clear();
                        displayItems.addAll(QuoteRepository.getInstance().getSavedQuotes());

                        latestAdapter.h();
                    }
                }
            }

            // The sticky event is removed on every path, including after an exception, so it is
            // not delivered again on the next registration.
            BusProvider.getInstance().q(event);
        } catch (Exception e) {
            BusProvider.getInstance().q(event);
        }
    }

    SearchView.l searchListener = new SearchView.l() {
        @Override
        public boolean b(String s) {
            Intent intent = new Intent(n(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", contentType);
            E1(intent);
            return true;
        }

        @Override
        public boolean a(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        apiClient = new ApiClient(n());
        // 0 selects image quotes with a two-column grid, any other value text quotes in a single
        // column.
        contentType = t().getInt("someInt", 0);

        // ArrayList to hold records
        displayItems = new ArrayList<>();
        quotes = new ArrayList<>();

        // Initialise widgets in the view
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(n(), 2);
            gridLayoutManager.f3(new GridLayoutManager.c_2() {
                @Override
                public int f(int position) {

                    // View types of 1000 or more, and items the adapter marks full span, take the
                    // whole row; every other item fills one of the two columns.
                    if (latestAdapter.e(position) >= 1000 || latestAdapter.isFullSpanItem(position)) {
                        return gridLayoutManager.X2();
                    } else {
                        return 1;
                    }
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.k(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Paging stops once an empty page has been seen; until then each scroll to the
                    // end queues a fetch half a second later.
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // loadingMore is set before the fetch so refreshList keeps the
                                // current adapter and only notifies it.
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        latestAdapter.hideFooter();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(n());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.k(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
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
                        textAdapter.hideFooter();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry keeps the current page and lists, so it asks for the page that last
                // failed.
                loadQuotes();
            }
        });

        loadQuotes();
        u1(true);
        return view;
    }

    @Override
    public void r0() {
        // Native ads are released before the view goes away, through whichever adapter matches
        // this fragment's content type.
        if (contentType == 0 && latestAdapter != null) {
            latestAdapter.destroyNativeAds();
        } else if (contentType == 1 && textAdapter != null) {
            textAdapter.destroyNativeAds();
        }
        super.r0();
    }
}
