package com.norrovia.suna.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.models.Product;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.fragments.ProductMarketFragment;
import com.norrovia.suna.network.error.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;

/**
* A RecyclerView adapter which creates view holders
* for product market stocks
* */
public class ProductMarketAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    /**
     * Base context
     */
    static Context context;
    /**
     * Reference to the Activity
     */
    static FragmentActivity activity;
    /**
     * Fully qualified package name
     * to be used in getting the drawable for the resource image
     */
    private static String packageName;
    /**
     * ArrayList containing all the products
     */
    static ArrayList<Product> products;

    /**
     * Constructor of {@code ProductMarketAdapter}
     * Sets up the Adapter's Activity and item list
     * @param items an ArrayList of {@link Product} containing all products
     */
    public ProductMarketAdapter(FragmentActivity act, ArrayList<Product> items) {
        // activity, products and context are static. Every new adapter or created holder replaces
        // them for all instances, and ProductViewHolder and buyStock read them from here.
        activity = act;
        products = items;
    }

    /**
     * Creates a {@link ProductViewHolder}
     * @return the {@code ProductViewHolder}
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context and packageName are refreshed each time a holder is created. onBindViewHolder
        // and the click dialog then use the context of the current parent.
        context = parent.getContext();
        packageName = context.getPackageName();
        // inflate the layout for a product item
        View v = LayoutInflater.from(context)
                .inflate(R.layout.product_market_item_container, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Gets a single {@link Product} at {@code position}
     * and fills the contents of a {@link ProductViewHolder}
     * @param holder the {@link ProductViewHolder} to be filled up,
     *               with {@code Product}s's contents
     * @param position product to be displayed
     */
    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product item = products.get(position);
        // get the resource image name and set the drawable
        int imageId = context.getResources().getIdentifier(item.getResourceImage(), "drawable", packageName);
        holder.resourceImage.setImageResource(imageId);
        holder.seller.setText(item.getSeller());
        String stockInfo = "";
        int quality = item.getQuality();
        String resource = item.getStock();
        // A quality of 0 means no prefix. Quality 3 with stock "120" shows "Q3 - 120"; quality 0
        // shows just "120".
        if(quality != 0) {
            stockInfo = "Q"+quality+" - "+resource;
        } else {
            stockInfo = resource;
        }
        holder.stock.setText(stockInfo);
        holder.price.setText(item.getPrice());
    }

    /**
     * Gets the number of products in the adapter
     * @return the number of products
     */
    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * HTTP POST for buying items in the product market
     * @param stockCompanyId the stock company id
     * @param id the item id
     * @param quantity the quantity to buy
     */
    public static void buyStock(final String stockCompanyId, final String id, final String quantity){
        // This method is static so ProductViewHolder can call it without an adapter. It relies on
        // the activity and context stored above, and activity must be a HomeActivity because the
        // progress indicator is toggled through that cast. Responses are not cached, so every
        // purchase reaches the server.
        String url = ApiConfig.baseUrl + "productMarket.html";

        // show the progress bar while the request is still processing
        ((HomeActivity)activity).setSupportProgressBarIndeterminateVisibility(true);

        // add POST parameters
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    private void handleResponse(String response) {
                        // The reply is read as HTML with the selector "#citizenMessage div". Its
                        // trimmed text becomes the message shown to the user.
                        String message = Jsoup.parse(response).select("#citizenMessage div").text().trim();
                        if(message != null) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            // Only a message containing "successful" refreshes the product list;
                            // any other text is only shown as a toast. The indicator is hidden
                            // afterwards either way.
                            if(message.indexOf("successful") != -1){
                                ProductMarketFragment.refreshProducts();
                            }
                        }
                        // hide progress bar
                        ((HomeActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also hides the progress indicator, so it never stays on
                        // after a failed request.
                        VolleyLog.d("ProductMarket", "Error: " + error.getMessage());
                        String errorMessage = ErrorMessages.getErrorMessage(
                                error,
                                activity);
                        // The toast is built from activity, while the success path uses context.
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        // hide progress bar
                        ((HomeActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and sends these pairs
                // form-encoded. action is always "buy", and the other three values are captured
                // when buyStock is called.
                Map<String, String> params = new HashMap<>();
                params.put("stockCompanyId", stockCompanyId);
                params.put("id", id);
                params.put("action", "buy");
                params.put("quantity", quantity);
                return params;
            }

        };

        // disable caching...
        stringRequest.setShouldCache(false);
        // add the request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest, "ProductMarket");
    }
}
