/*
 * Loads the next subscriptions page once the last item is visible. On every scroll it refreshes
 * the fragment's visible, total and first-visible counts. It only calls loadSubscriptions(null)
 * when no load is running and nextUrl is set, so it appends instead of fetching the first page
 * again.
 */
package com.norrovia.suna.fragments;

import android.support.v7.widget.RecyclerView;

class SubscriptionsScrollListener extends RecyclerView.OnScrollListener {
    final SubscriptionsFragment fragment;

    SubscriptionsScrollListener(SubscriptionsFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        fragment.visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        fragment.totalItemCount = recyclerView.getLayoutManager().getItemCount();

        fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();

        if (!fragment.loading && (fragment.visibleItemCount + fragment.firstVisibleItem >= fragment.totalItemCount)) {
            if (fragment.nextUrl != null) {
                fragment.loadSubscriptions(null);
            }
        }
    }
}
