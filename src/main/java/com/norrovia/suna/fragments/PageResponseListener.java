/*
 * Turns a product market HTML page into Product rows, appends them to the fragment's shared static
 * list and refreshes the adapter. The clear flag, set by loadProducts when it is given a search
 * URL, first empties the list and resets the page count, so the results replace the list instead
 * of extending it. Each response also records the next page link, switches between the "No Offers"
 * text and the list, hides the progress spinner and clears loading. On tablets it chains further
 * page loads. A page that fails SessionHelper's login check sends the user to login and changes
 * nothing else.
 */
package com.norrovia.suna.fragments;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.models.Product;
import com.norrovia.suna.util.AppUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class PageResponseListener implements Response.Listener<String> {
    final ProductMarketFragment fragment;

    private final boolean clearExisting;

    PageResponseListener(ProductMarketFragment productMarketFragment, boolean clear) {
        fragment = productMarketFragment;
        clearExisting = clear;
    }

    @Override
    public void onResponse(String response) {
        parsePage(response);
    }

    /**
     * Parses HTML received from server and creates list of Product objects
     *
     * @param response html dom received from server
     */
    public void parsePage(String response) {
        Document doc = Jsoup.parse(response);
        if (SessionHelper.isLoggedIn(doc)) {
            // Each table body row is one offer, and the loop below skips the first matching row.
            Elements elements = doc.select(".dataTable tbody tr");

            if (clearExisting) {
                ProductMarketFragment.products.clear();
                fragment.pageCount = 0;
            }

            for (Element element : elements) {
                // This is a reference comparison against the first element, so only that single
                // row is dropped.
                if (element != elements.first()) {
                    String pId = element.select("input[name=\"id\"]").attr("value");
                    String prodImageUrl = AppUtils.extractResourceName(element.select("td:nth-child(1) > div:nth-child(1) > div:nth-child(1) > img:nth-child(1)").attr("src"));
                    Elements prodImage = element.select("td:nth-child(1) > div:nth-child(1) > div:nth-child(1) > img:nth-child(2)");
                    // Quality stays 0 when the cell has no second image.
                    int prodQuality = 0;
                    if(prodImage.size() > 0) {
                        prodQuality = AppUtils.extractQuality(prodImage.attr("src"));
                    }
                    String prodName = element.select("td:nth-child(2) > a:nth-child(1)").text().trim();
                    String prodPrice = element.select("td:nth-child(3)").text().trim();
                    String prodAmount = element.select("td:nth-child(4)").text().trim();

                    Product prod = new Product(pId, prodImageUrl, prodQuality, prodName, prodPrice, prodAmount);
                    ProductMarketFragment.products.add(prod);
                }
            }

            // pageCount counts the responses since the last clear. A clear resets it to 0, so
            // after a search this line makes it 1.
            fragment.pageCount = fragment.pageCount + 1;
            if (doc.select(".next a").size() > 0) {
                ProductMarketFragment.nextPageUrl = doc.select(".next a").attr("href");
            } else {
                // Null marks the last page, and ProductScrollListener and loadProducts both test
                // it before paging.
                ProductMarketFragment.nextPageUrl = null;
            }
            ProductMarketFragment.productAdapter.notifyDataSetChanged();

            if (elements.last().text().contains("No offers")) {
                ((TextView) fragment.rootView.findViewById(R.id.info_text)).setText("No Offers");
                fragment.rootView.findViewById(R.id.info_text).setVisibility(View.VISIBLE);
                fragment.recyclerView.setVisibility(View.GONE);
            } else {
                fragment.rootView.findViewById(R.id.info_text).setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.VISIBLE);
            }

            ((HomeActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            fragment.loading = false;
            // load more products for tablets
            if (fragment.getActivity().getResources().getBoolean(R.bool.is_tablet) && ProductMarketFragment.nextPageUrl != null && fragment.pageCount <= 3) {
                fragment.loadProducts(null);
            }
        }else{
            SessionHelper.redirectToLogin(fragment.getActivity());
        }
    }
}
