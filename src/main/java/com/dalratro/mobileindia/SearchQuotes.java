/*
 * Each page of search results is fetched by loadQuotes through FetchQuotesTask, with a body built
 * by ApiClient for "image_quotes_search" or "text_quotes_search". A successful page is appended to
 * items and setupAdapter shows it, while showEmptyState switches between the list and the empty
 * layout. Scrolling to the end goes through EndlessScrollListener, which sets isLoading before
 * each further load, so later pages refresh the existing adapter instead of building a new one.
 * The fields items, page, isLoading and noMoreData are shared by all of these methods and carry
 * the paging state from one call to the next.
 */
package com.dalratro.mobileindia;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.EndlessScrollListener;

import app.adapters.ImageQuotesAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.FetchQuotesTask;
import app.interfaces.QuotesCallback2;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Quotes whose text or tags contain the extra "search", image quotes (grid) when "pos" is 0 and
 * text quotes otherwise, paged like QuotesByCategory. The adapters open the details on a tap.
 */
public class SearchQuotes extends AppCompatActivity {

    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ImageQuotesAdapter imageAdapter;
    TextQuotesAdapter textAdapter;
    ApiClient apiClient;
    ArrayList<Quote> items = new ArrayList<>();
    /**
     * contentType 0 means the image grid and any other value means the text list; page is the next
     * page to request, starting at 1.
     */
    int contentType, page = 1;
    /**
     * isLoading is set by the scroll listener and never cleared, so once a later page has been
     * asked for, setupAdapter only notifies the adapter. noMoreData stops further loads after an
     * empty page.
     */
    Boolean isLoading = false, noMoreData = false;
    String query;

    /**
     * showEmptyState(false, ...) always shows the message, so with no network the list is hidden
     * even when earlier pages are loaded.
     */
    private void loadQuotes() {
        if (!apiClient.isNetworkAvailable()) {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            return;
        }
        new FetchQuotesTask(new QuotesCallback2() {
            @Override
            public void onStart() {
                // The full-screen spinner only appears before the first page; later pages rely on
                // the adapter's progress footer.
                if (items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Quote> quotes, int total) {
                progressBar.setVisibility(View.GONE);
                // The checks run in order: transport status first, then the "-2" and "-1" answer
                // codes, and only then the quotes.
                if (!status.equals("1")) {
                    showEmptyState(false, getString(R.string.err_server));
                } else if (code.equals("-2")) {
                    // Code "-2" also signs the user out inside ApiClient.showErrorDialog(String).
                    apiClient.showErrorDialog(message);
                } else if (code.equals("-1")) {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (quotes.size() != 0) {
                    items.addAll(quotes);
                    // page advances only after a non-empty page, so a failed or retried request
                    // asks for the same page again.
                    page++;
                    setupAdapter();
                } else {
                    // An empty page ends the paging; on the first page it is "no quotes found".
                    noMoreData = true;
                    hideFooter();
                    // With dataLoad true, the message only shows when items is still empty; on
                    // later pages the list stays visible.
                    showEmptyState(true, getString(R.string.err_no_quotes_found));
                }
            }
        }, apiClient.getApiRequest(contentType == 0 ? "image_quotes_search" : "text_quotes_search", page, "", query, "", "", "", "", "", "", "", "", "", "", "", AppConfig.userInfo.getId(), "", null)).execute();
    }

    private void setupAdapter() {
        // The first result, or a retry before any scroll load, builds a fresh adapter over items.
        // Later pages reuse the one already set, which sees the appended quotes because it holds
        // the same list.
        if (!isLoading) {
            // Both adapters take the shown list and the full list; with no ad slots they are one.
            if (contentType == 0) {
                imageAdapter = new ImageQuotesAdapter(this, false, items, items);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(this, false, items, items);
                recyclerView.setAdapter(textAdapter);
            }
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // items is non-empty here, so this call hides the empty layout and shows the list.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    private void hideFooter() {
        try {
            if (contentType == 0) {
                imageAdapter.hideProgress();
            } else {
                textAdapter.hideProgress();
            }
        } catch (Exception e) {
            // No adapter (nothing found) or no footer row drawn yet.
        }
    }

    /**
     * For example, showEmptyState(true, msg) with 20 items shows the list; with 0 items, or with
     * dataLoad false, it shows msg.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quotes);

        query = getIntent().getStringExtra("search");
        // A missing extra becomes "", so the toolbar title and the request both get an empty
        // string rather than null.
        if (query == null) query = "";
        contentType = getIntent().getIntExtra("pos", 0);

        Toolbar toolbar = findViewById(R.id.tb_search_quotes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(query);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());

        progressBar = findViewById(R.id.pb_search_quotes);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        AppCompatButton retryButton = findViewById(R.id.btn_empty_try);
        recyclerView = findViewById(R.id.rv_search_quotes);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager;
        if (contentType == 0) {
            // Two columns of image quotes.
            gridLayoutManager = new GridLayoutManager(this, 2);
            // The trailing progress row takes the whole width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return imageAdapter.isProgressPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            layoutManager = gridLayoutManager;
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // The load starts 500 ms later on the main thread, and isLoading is set only
                    // then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isLoading = true;
                            loadQuotes();
                        }
                    }, 500L);
                } else {
                    // Once an empty page has been seen, reaching the end only removes the progress
                    // footer.
                    hideFooter();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the request for the current page.
                loadQuotes();
            }
        });
        loadQuotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
