/*
 * On each scroll, records how many items are shown, how many exist and the first visible position,
 * then asks the fragment for the next page once the end of the list is on screen.
 */
package com.norrovia.suna.fragments;

import android.support.v7.widget.RecyclerView;

class ProductScrollListener extends RecyclerView.OnScrollListener {
    final ProductMarketFragment fragment;

    ProductScrollListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        fragment.visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        fragment.totalItemCount = recyclerView.getLayoutManager().getItemCount();

        // The first visible position comes from whichever layout manager is attached; in the
        // staggered branch the loop keeps the value of the last span.
        if (recyclerView.getLayoutManager().equals(fragment.linearLayoutManager)) {
            fragment.firstVisibleItem = fragment.linearLayoutManager.findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager().equals(fragment.staggeredLayoutManager)) {
            int[] firstVisibleItems = fragment.staggeredLayoutManager.findFirstVisibleItemPositions(null);
            for (int i = 0; i < firstVisibleItems.length; i++) {
                if (i == firstVisibleItems.length - 1) {
                    fragment.firstVisibleItem = firstVisibleItems[i];
                }
            }
        } else {
            fragment.firstVisibleItem = fragment.gridLayoutManager.findFirstVisibleItemPosition();
        }

        // Example: 10 items, with first visible 6 and 4 on screen, gives 10 >= 10, so the next
        // page loads unless a request is running or there is no next link.
        if (!fragment.loading && (fragment.visibleItemCount + fragment.firstVisibleItem) >= fragment.totalItemCount && ProductMarketFragment.nextPageUrl != null) {
            fragment.loadProducts(null);
        }
    }
}
