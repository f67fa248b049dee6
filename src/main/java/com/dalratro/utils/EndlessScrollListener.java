/*
 * Calls onLoadMore with the next page number when a RecyclerView, laid out by the given
 * LinearLayoutManager, scrolls to within visibleThreshold items of its end. The loading flag
 * blocks further calls until the item count grows past the count recorded at the last request.
 */
package com.dalratro.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A shrinking count means the list was replaced or cleared, so paging restarts from
        // startingPageIndex. An empty list also sets loading, so the next non-empty load only
        // records its size.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example: with 20 items and loading false, a last visible position of 19 gives 20 <= 20.
        // That calls onLoadMore(1, 20), and loading stays set until more than 20 items arrive.
        if (!loading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
