/*
 * Drives paging of a list laid out by a LinearLayoutManager. A subclass supplies onLoadMore, and
 * onScrolled calls it with the next page number when the last visible item comes within three of
 * the end.
 */
package com.garbevik.innovationlab.apploc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the list is scrolled near its end, then waits until the list has
 * grown before it may call it again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    /**
     * loading starts true, so nothing is requested until the first items arrive. previousTotal is
     * the item count seen when the last load finished.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLinearLayoutManager.getItemCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Example: with 10 items and position 7 last visible, 7 + 3 >= 10 asks for page 2. loading
        // then stays true until the count passes 10, so a load that adds nothing stops all further
        // calls.
        if (!loading && mLinearLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            current_page++;
            loading = true;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
