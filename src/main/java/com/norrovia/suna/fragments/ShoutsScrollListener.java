/*
 * Triggers the next shouts page when the list is scrolled to its end. On each scroll it records
 * the screen size, the total count and the first visible position on the fragment. It then calls
 * loadShouts(null) when no load is running, the last item is on screen and a next link exists.
 */
package com.norrovia.suna.fragments;

import android.support.v7.widget.RecyclerView;

class ShoutsScrollListener extends RecyclerView.OnScrollListener {
    final ShoutsFragment fragment;

    ShoutsScrollListener(ShoutsFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        fragment.visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        fragment.totalItemCount = recyclerView.getLayoutManager().getItemCount();

        if (recyclerView.getLayoutManager().equals(fragment.linearLayoutManager)) {
            fragment.firstVisibleItem = fragment.linearLayoutManager.findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager().equals(fragment.staggeredLayoutManager)) {
            // use the first visible position of the last column
            int visibleColumns[] = fragment.staggeredLayoutManager.findFirstVisibleItemPositions(null);

            // The loop keeps only the final entry, the first visible position in the last column;
            // with two columns reporting 4 and 5 it yields 5.
            for (int i = 0; i < visibleColumns.length; i++) {
                if (i == visibleColumns.length - 1) {
                    fragment.firstVisibleItem = visibleColumns[i];
                }
            }
        } else {
            // grid layout
            fragment.firstVisibleItem = fragment.gridLayoutManager.findFirstVisibleItemPosition();
        }

        // For example 6 visible items starting at position 14 of 20 gives 20 >= 20, so paging
        // starts.
        if (!fragment.loading && (fragment.visibleItemCount + fragment.firstVisibleItem >= fragment.totalItemCount) && fragment.nextUrl != null) {
            fragment.loadShouts(null);

            if (fragment.nextUrl != null) {
                fragment.loadShouts(null);
            }
        }
    }
}
