/*
 * Loads the next page when the list is scrolled to its end, provided no request is running and a
 * next page exists.
 */
package com.norrovia.suna.fragments;

import android.support.v7.widget.RecyclerView;

class NotificationsScrollListener extends RecyclerView.OnScrollListener {
    final NotificationsFragment fragment;

    NotificationsScrollListener(NotificationsFragment notificationsFragment) {
        fragment = notificationsFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        fragment.visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        fragment.totalItemCount = recyclerView.getLayoutManager().getItemCount();
        fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();
        // For example, 10 visible rows starting at position 40 of 50 gives 10 + 40 >= 50, so the
        // next page is requested.
        if (!this.fragment.loading && (this.fragment.visibleItemCount + this.fragment.firstVisibleItem) >= this.fragment.totalItemCount && fragment.nextUrl != null) {
            fragment.loadNotifications(null);
        }
    }
}
