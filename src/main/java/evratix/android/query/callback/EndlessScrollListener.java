/*
 * Scroll listener for a RecyclerView that asks for the next page as the list nears its end. Pages
 * count from 1, so the first request is for page 2. After each request it waits for the item count
 * to grow before it can fire again, so one load triggers one onLoadMore; if a load adds no items,
 * no further page is requested.
 */
package evratix.android.query.callback;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    int totalItemCount;
    int lastVisiblePosition;
    int visibleItemCount;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super();
        this.layoutManager = layoutManager;
    }

    // 触发条件： totalItemCount - visibleItemCount <= lastVisiblePosition
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();

        // Re-read on every scroll, replacing the constructor argument; a layout manager that is
        // not a LinearLayoutManager makes this cast throw.
        layoutManager = (LinearLayoutManager) view.getLayoutManager();
        totalItemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // previousTotal starts at 0 and loading at true, so the first scroll with any items arms
        // the listener.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // For example, 20 items, 5 children and the last fully visible at 15 give 20 - 5 <= 15, so
        // page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= lastVisiblePosition) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }


    /**
     * Called with the next page number when the list is scrolled near its end.
     */
    public abstract void onLoadMore(int currentPage);
}
