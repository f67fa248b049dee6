/*
 * Shows the quotes of one category as a paged list: image quotes in a two-column grid when the
 * "pos" extra is 0, text quotes in a single column otherwise. onCreate reads the category, sets up
 * the layout and calls loadQuotes. Each reply appends quotes to items, with null slots for native
 * ads between them. setupAdapter then either builds an adapter over those shared lists and starts
 * ad loading, or only refreshes the adapter once scroll-driven loading has begun. The endless
 * scroll listener asks for later pages through the same loadQuotes until an empty page sets
 * noMoreData.
 */
package com.dalratro.mobileindia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.EndlessScrollListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.asynctask.FetchQuotesTask;
import app.interfaces.QuotesCallback2;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class QuotesByCategory extends AppCompatActivity {

    Toolbar toolbar;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    ApiClient apiClient;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * Only the adapter that matches contentType is ever created; the other stays null, so every
     * use checks contentType first.
     */
    app.adapters.TextQuotesAdapter textAdapter;
    app.adapters.ImageQuotesAdapter imageAdapter;
    /**
     * Rows the adapter displays: the quotes plus null entries that stand for ad slots.
     */
    ArrayList<Quote> items;
    /**
     * Every quote received so far, without ad slots; its size is compared with the server's total
     * to tell whether the last page has arrived.
     */
    ArrayList<Quote> loadedQuotes;
    /**
     * 0 selects image quotes and the grid layout; any other value selects text quotes and the
     * linear layout.
     */
    int contentType;
    /**
     * isLoading is set to true by the scroll loader and never reset, so after the first
     * scroll-triggered load setupAdapter only refreshes the existing adapter.
     */
    Boolean isLoading = false, noMoreData = false;
    /**
     * Next page to request; it is advanced only after a reply that contained quotes.
     */
    int page = 1;
    String categoryName, categoryId;
    private NativeAdsManager nativeAdsManager;

    /**
     * Called each time a new adapter is built; the ads are requested for that adapter.
     */
    private void loadAds() {
        if (AppConfig.enableNativeAds) {
            // AdMob delivers each ad separately and it is passed to the adapter; any other network
            // value goes through the Facebook NativeAdsManager, which is handed to the adapter as
            // a whole once the batch is ready.
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.nativeAdId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // If the activity's adapter is not yet usable, the exception is caught so
                        // that one failed ad does not crash the screen.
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
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                });
                AdLoader adLoader = builder.build();
                // Requests up to 5 ads; onUnifiedNativeAdLoaded runs once for each ad that
                // arrives, and failures are ignored.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(this, AppConfig.nativeAdId, 5);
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
                    public void onAdError(AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * Fetches the page in the page field for this category and type, for the first load, a retry
     * or a scroll. The reply both appends data and decides which of the list, the progress bar and
     * the message view is visible.
     */
    private void loadQuotes() {
        if (apiClient.isNetworkAvailable()) {
            RequestBody quoteRequest = apiClient.getApiRequest(contentType == 0 ? "get_image_quotes_cat_id" : "get_text_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "", "", contentType == 0 ? AppConfig.userInfo.getId() : AppConfig.userInfo.getId(), "", null);
            new FetchQuotesTask(new QuotesCallback2() {
                @Override
                public void onStart() {
                    // The spinner is shown and the list hidden only while nothing has been loaded
                    // yet, so later pages keep the list on screen.
                    if (items.size() == 0) {
                        items.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String resStatus, String successStatus, String resMsg, ArrayList<Quote> allQuotes, int totalQuotes) {
                    // A resStatus other than "1" is treated as a server failure; within a good
                    // reply, successStatus "-1" and "-2" are refusals with different dialogs.
                    if (resStatus.equals("1")) {
                        if (successStatus.equals("-1") || successStatus.equals("-2")) {
                            if (successStatus.equals("-2")) {
                                apiClient.showErrorDialog(resMsg);
                            } else {
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), resMsg);
                            }
                            // A first page refused this way leaves the message and retry shown.
                            showEmptyState(true, resMsg);
                        } else {
                            if (allQuotes.size() != 0) {
                                loadedQuotes.addAll(allQuotes);
                                for (int i = 0; i < allQuotes.size(); i++) {
                                    items.add(allQuotes.get(i));
                                    if (AppConfig.enableNativeAds) {
                                        // null entries mark the slots where native ads are shown
                                        int lastIndex = items.lastIndexOf(null);
                                        // Counts the quotes added since the last ad slot. With an
                                        // interval of 3 and no slot yet, lastIndex is -1 and the
                                        // third quote gives 3 - 0 = 3, so a null goes at index 3.
                                        // After three more quotes the count is 7 - 4 = 3 and the
                                        // next null is added.
                                        int itemsAfterLastAdPlacement = items.size() - (lastIndex + 1);
                                        if (itemsAfterLastAdPlacement % AppConfig.nativeAdInterval == 0) {
                                            // Skips the slot after the last quote of the last
                                            // page, when loadedQuotes already holds totalQuotes,
                                            // so the list does not end with an ad.
                                            if (allQuotes.size() - 1 != i || loadedQuotes.size() != totalQuotes) {
                                                items.add(null);
                                            }
                                        }
                                    }
                                }
                                page++;
                                setupAdapter();
                            } else {
                                // An empty page ends paging, and the scroll listener then only
                                // hides the footer. On the first page no adapter exists yet, and
                                // the catch absorbs that case.
                                noMoreData = true;
                                try {
                                    if (contentType == 0) {
                                        imageAdapter.hideProgress();
                                    } else {
                                        textAdapter.hideProgress();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Shows the message only when nothing was loaded before; otherwise
                                // the list stays visible.
                                showEmptyState(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else {
                        // dataLoad false forces the message view even if quotes are already
                        // listed.
                        showEmptyState(false, getString(R.string.err_server));
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, quoteRequest).execute();
        } else {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter receives items and loadedQuotes themselves, so the appends in loadQuotes reach
     * it and notifyDataSetChanged is enough on later pages.
     */
    private void setupAdapter() {
        if (!isLoading) {
            RecyclerView.Adapter adapter;
            if (contentType == 0) {
                adapter = new app.adapters.ImageQuotesAdapter(this, false, items, loadedQuotes);
                imageAdapter = (app.adapters.ImageQuotesAdapter) adapter;
            } else {
                adapter = new app.adapters.TextQuotesAdapter(this, false, items, loadedQuotes);
                textAdapter = (app.adapters.TextQuotesAdapter) adapter;
            }
            recyclerView.setAdapter(adapter);
            loadAds();
        } else {
            if (contentType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // Called with dataLoad true, so the list becomes visible whenever items holds anything.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * With dataLoad true the message is shown only when items is empty. With false it is shown in
     * every case, as for network and server errors.
     */
    private void showEmptyState(Boolean dataLoad, String msg) {
        if (!dataLoad || items.size() <= 0) {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Typing does nothing here; submitting opens SearchQuotes with the query and the current
     * content type.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(QuotesByCategory.this, SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", contentType);
            startActivity(intent);
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // When the screen was opened from a push notification, back goes to MainActivity with the
        // category selection reset, instead of simply closing this screen.
        if (AppConfig.fromPushNotification) {
            AppConfig.fromPushNotification = false;
            AppConfig.selectedCategory = "0";
            Intent intent = new Intent(QuotesByCategory.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);

        // The launching intent must carry extras: "pos" for the type, "cid" for the category id
        // sent to the server, and "cname" for the title.
        contentType = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");
        if (categoryName == null) categoryName = "";

        toolbar = (Toolbar) findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(categoryName);

        apiClient = new ApiClient(this);
        apiClient.styleSystemBars(getWindow());
        apiClient.setWindow(getWindow());

        items = new ArrayList<>();
        loadedQuotes = new ArrayList<>();
        progressBar = findViewById(R.id.pb_quote_by_cat);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);
        recyclerView = findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);

        LinearLayout adView = findViewById(R.id.ll_adView);
        apiClient.showBannerAd(adView);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Quote cells of image type, with view types below 1000, take one of the two
                    // columns; other view types and the progress footer span the full row.
                    return imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isProgressPosition(position) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The listener's own page argument is ignored and loadQuotes uses the
                    // activity's page field. The 500 ms delay posts the load on the main thread.
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isLoading = true;
                                loadQuotes();
                            }
                        }, 500L);
                    } else {
                        imageAdapter.hideProgress();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isLoading = true;
                                loadQuotes();
                            }
                        }, 500L);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same page and lists, so a failed first load simply repeats.
                loadQuotes();
            }
        });
        loadQuotes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_filter).setVisible(false);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the AdMob ads held by whichever adapter was created; a destroy before any data
        // arrived finds no adapter and skips this.
        if (contentType == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (contentType == 1) {
            if (textAdapter != null) textAdapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Routes the toolbar's up arrow through onBackPressed so the push notification case is
            // handled the same way.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
