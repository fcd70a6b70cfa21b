/*
 * Runs a filtered product market search from the current spinner selections and logs the chosen
 * filters as a Flurry analytics event.
 */
package com.norrovia.suna.fragments;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.norrovia.suna.util.ApiConfig;

import java.util.HashMap;

class SearchClickListener implements View.OnClickListener {
    final ProductMarketFragment fragment;

    SearchClickListener(ProductMarketFragment productMarketFragment) {
        fragment = productMarketFragment;
    }

    @Override
    public void onClick(View view) {
        // Example: Iron with Q3 gives resource=IRON&countryId=<picked id>&quality=3. Passing a
        // URL, rather than null, makes loadProducts clear the list.
        String url = ApiConfig.baseUrl + "productMarket.html?resource=" + fragment.selectedResource + "&countryId=" + fragment.selectedCountryId + "&quality=" + fragment.selectedQuality;
        fragment.loadProducts(url);
        HashMap<String, String> productMarketParams = new HashMap<>();
        productMarketParams.put("resource", fragment.selectedResource);
        productMarketParams.put("countryId", fragment.selectedCountryId);
        productMarketParams.put("quality", fragment.selectedQuality + "");
        FlurryAgent.logEvent("VIEW_PRODUCTMARKET", productMarketParams);
    }
}
