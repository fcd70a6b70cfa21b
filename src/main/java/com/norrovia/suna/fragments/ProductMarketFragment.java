/*
 * Shows the product market as a scrolling list of offers fetched as HTML, with spinners to filter
 * by resource type, country and quality. The offer list, its adapter, the next page link and the
 * activity are static, so they outlive the view and are shared with the response listeners and
 * with the static refreshProducts. loadProducts is the one entry point for fragment fetches: a
 * search passes a URL and replaces the list, while paging passes null and appends to it. The
 * loading flag is set here and cleared by the listeners, which keeps scroll paging from firing
 * twice.
 */
package com.norrovia.suna.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.ProductMarketAdapter;
import com.norrovia.suna.models.Product;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductMarketFragment extends Fragment {
    View rootView;
    /**
     * Static so the list persists when the view is recreated; onCreateView only fetches when the
     * list is empty.
     */
    static ArrayList<Product> products = new ArrayList<>();
    static ProductMarketAdapter productAdapter;
    RecyclerView recyclerView;
    StaggeredGridLayoutManager staggeredLayoutManager;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Relative link to the next page. It is null before the first load and when there is no
     * further page.
     */
    static String nextPageUrl;
    private ArrayAdapter<String> typeAdapter, countryAdapter, qualityAdapter;
    /**
     * Set by the spinner listeners and read by SearchClickListener. They stay null until a spinner
     * reports a selection.
     */
    String selectedResource, selectedCountryId;
    int selectedQuality;
    boolean loading = false;
    /**
     * Number of pages received since the last clearing load, used to cap tablet auto-loading.
     */
    int pageCount = 0;
    /**
     * Kept so RefreshResponseListener, which has no fragment, can redirect to login.
     */
    static FragmentActivity activity;
    /**
     * Parallel to resourceTypeLabels: the spinner position picks the id, and index 0, "Any", maps
     * to an empty id.
     */
    ArrayList<String> resourceTypeIds = new ArrayList<>(Arrays.asList("", "IRON", "GRAIN", "DIAMOND", "OIL", "WOOD", "STONE", "WEAPON", "FOOD", "GIFT", "TICKET", "HOUSE", "ESTATE", "DEFENSE_SYSTEM", "HOSPITAL"));
    private ArrayList<String> resourceTypeLabels = new ArrayList<>(Arrays.asList("Any", "Iron", "Grain", "Diamond", "Oil", "Wood", "Stone", "Weapon", "Food", "Gift", "Ticket", "House", "Estate", "Defense System", "Hospital"));
    ArrayList<String> countryIds = new ArrayList<>();
    private ArrayList<String> countryNames = new ArrayList<>();
    /**
     * The position in this list is sent as the quality, so 0 means any quality and 1 to 5 match Q1
     * to Q5.
     */
    private ArrayList<String> qualityLabels = new ArrayList<>(Arrays.asList("Any quality", "Q1", "Q2", "Q3", "Q4", "Q5"));

    public ProductMarketFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("Product Market");
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_product_market, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // 1 column linear layout for phones
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // 2 column grid layout for tablets
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Tablets always use the two-column grid, and phones use it only in landscape.
        if (AppUtils.isTablet(getActivity())) {
            // tablet
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            // mobile
            if (getActivity().getResources().getBoolean(R.bool.is_landscape)) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        }
        productAdapter = new ProductMarketAdapter(getActivity(), products);
        recyclerView.setAdapter(productAdapter);

        // Spinners
        Spinner typeSpinner = (Spinner) rootView.findViewById(R.id.resource_type_spinner);
        Spinner countrySpinner = (Spinner) rootView.findViewById(R.id.country_spinner);
        Spinner qualitySpinner = (Spinner) rootView.findViewById(R.id.quality_spinner);

        // Search button
        Button searchButton = (Button) rootView.findViewById(R.id.view_button);
        searchButton.setOnClickListener(new SearchClickListener(this));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            searchButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
        }

        // Adapters
        countryIds = ApiConfig.getCountryIds("-1");
        countryNames = ApiConfig.getCountryNames("All Countries");
        typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_dark, resourceTypeLabels);
        countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_dark, countryNames);
        qualityAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_dark, qualityLabels);

        typeSpinner.setAdapter(typeAdapter);
        countrySpinner.setAdapter(countryAdapter);
        qualitySpinner.setAdapter(qualityAdapter);

        // Toggle button shows/hides spinners
        ToggleButton filterToggle = (ToggleButton) rootView.findViewById(R.id.filterSwitch);
        filterToggle.setOnClickListener(new FilterToggleListener(this, filterToggle));

        recyclerView.setOnScrollListener(new ProductScrollListener(this));
        typeSpinner.setOnItemSelectedListener(new ResourceTypeSelectedListener(this));
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        qualitySpinner.setOnItemSelectedListener(new QualitySelectedListener(this));

        // Skipping the fetch when products remain keeps the earlier list, and its paging position,
        // when the view is recreated.
        if (products.size() <= 0) {
            loadProducts(null);
        }
        return rootView;
    }

    /**
     * Fetch products from suna website. Default url without any parameters.
     */
    final void loadProducts(String url) {
        // Cancelling every pending request with the shared "ProductMarket" tag first means an
        // earlier, slower page or refresh cannot land after this one.
        AppController.getInstance().cancelPendingRequests("ProductMarket");
        loading = true;
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        // A given URL is a search, so its response clears the list. A null URL pages, appending
        // either the first page or the page at nextPageUrl. Example: null with nextPageUrl set
        // fetches baseUrl plus that link and adds the rows to the list.
        boolean clear = true;
        if (url == null) {
            url = ApiConfig.baseUrl + "productMarket.html";
            clear = false;
            if (nextPageUrl != null) {
                url = ApiConfig.baseUrl + nextPageUrl;
            }
        }

        StringRequest strReq = new StringRequest(url, new PageResponseListener(this, clear), new PageErrorListener(this));

        // Caching is off so every paging, search or refresh request reaches the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "ProductMarket");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only phones switch layout on rotation, and tablets keep the grid set in onCreateView.
        // Any other orientation value leaves the layout as it was.
        if (!AppUtils.isTablet(getActivity())) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        AppController.getInstance().cancelPendingRequests("ProductMarket");
        loading = false;
    }

    /**
     * Refresh products
     */
    public static void refreshProducts() {
        // A static refresh with no fragment: it reloads the first page through
        // RefreshResponseListener, which replaces the list only when rows come back and leaves
        // loading, pageCount and the progress spinner untouched.
        AppController.getInstance().cancelPendingRequests("ProductMarket");
        String url = ApiConfig.baseUrl + "productMarket.html";

        StringRequest strReq = new StringRequest(url, new RefreshResponseListener(), new RefreshErrorListener());
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "ProductMarket");
    }

}
