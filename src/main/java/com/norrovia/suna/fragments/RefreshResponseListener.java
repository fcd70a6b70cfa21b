/*
 * Parses a freshly fetched first product market page and swaps it into the shared static list
 * behind the adapter. Rows are collected into a separate list first, so the visible list is
 * replaced only when the page has offers, and an empty result leaves it intact. The next page link
 * is always updated from the page, while pageCount, loading and the progress spinner are not
 * touched. A page that fails the login check redirects through the static activity kept by the
 * fragment.
 */
package com.norrovia.suna.fragments;

import com.android.volley.Response;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.models.Product;
import com.norrovia.suna.util.AppUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class RefreshResponseListener implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
        parseProducts(response);
    }

    /**
     * Parses HTML received from server and creates list of Product objects
     *
     * @param response html dom received from server
     */
    public void parseProducts(String response) {
        ArrayList<Product> newProds = new ArrayList<Product>();
        Document doc = Jsoup.parse(response);
        if (SessionHelper.isLoggedIn(doc)) {
            Elements elements = doc.select(".dataTable tbody tr");

            for (Element element : elements) {
                // The same row extraction as in PageResponseListener: the first matching row is
                // skipped, and quality defaults to 0 when there is no second image.
                if (element != elements.first()) {
                    String pId = element.select("input[name=\"id\"]").attr("value");
                    String prodImageUrl = AppUtils.extractResourceName(element.select("td:nth-child(1) > div:nth-child(1) > div:nth-child(1) > img:nth-child(1)").attr("src"));
                    Elements prodImage = element.select("td:nth-child(1) > div:nth-child(1) > div:nth-child(1) > img:nth-child(2)");
                    int prodQuality = 0;
                    if(prodImage.size() > 0) {
                        prodQuality = AppUtils.extractQuality(prodImage.attr("src"));
                    }
                    String prodName = element.select("td:nth-child(2) > a:nth-child(1)").text().trim();
                    String prodPrice = element.select("td:nth-child(3)").text().trim();
                    String prodAmount = element.select("td:nth-child(4)").text().trim();

                    Product prod = new Product(pId, prodImageUrl, prodQuality, prodName, prodPrice, prodAmount);
                    newProds.add(prod);
                }
            }

            if (newProds.size() > 0) {
                ProductMarketFragment.products.clear();
                ProductMarketFragment.products.addAll(newProds);
                ProductMarketFragment.productAdapter.notifyDataSetChanged();
            }

            // Taking the next link of this first page means the following scroll page continues
            // from this refresh.
            if (doc.select(".next a").size() > 0) {
                ProductMarketFragment.nextPageUrl = doc.select(".next a").attr("href");
            } else {
                ProductMarketFragment.nextPageUrl = null;
            }
        }else{
            SessionHelper.redirectToLogin(ProductMarketFragment.activity);
        }
    }
}
