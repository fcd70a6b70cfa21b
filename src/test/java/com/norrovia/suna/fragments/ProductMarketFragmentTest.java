/*
 * Tests the product market section at drawer position 4: paging, filtering, the buy dialog and its
 * checks, a purchase the server refuses, and a lost session. ProductMarketFragment keeps its
 * offers and its next page URL in static fields, which the test reads directly. openMarket()
 * clears both before signing in, so no offers from an earlier test remain, then waits for the
 * first five. Purchases go through the dialog opened by clicking a row: its positive button buys
 * the typed quantity and its neutral button buys the whole stock.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.LoginActivity;
import com.norrovia.suna.models.Product;
import com.norrovia.suna.util.ApiConfig;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductMarketFragmentTest extends AppTestBase {

    private static ArrayList<Product> products = ProductMarketFragment.products;

    @Test
    public void listsOffersPagesOnScrollingAndFilters() throws Exception {
        ProductMarketFragment market = openMarket();
        Product food = products.get(1);
        // Each offer exposes its resource image, quality, seller, price and stock; its row shows
        // quality and stock as "Q3 - 50".
        assertEquals("resource_food 3 Carol 1.20 50", food.getResourceImage() + " " + food.getQuality() + " "
                + food.getSeller() + " " + food.getPrice() + " " + food.getStock());
        assertEquals("Q3 - 50", ((TextView) market.recyclerView.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.product_stock)).getText().toString());
        assertEquals(0, products.get(3).getQuality());

        market.recyclerView.scrollBy(0, 2000);
        // Each scroll to the end loads one more page, from 5 to 10 and then 12 offers, after which
        // no next page URL remains.
        waitFor(() -> products.size() == 10);
        market.recyclerView.scrollBy(0, 2000);
        waitFor(() -> products.size() == 12);
        assertNull(ProductMarketFragment.nextPageUrl);

        market.rootView.findViewById(R.id.filterSwitch).performClick();
        settle();
        // Resource type 8, country 1 and quality 3 leave one offer, Carol's. Switching quality to
        // position 2 leaves none, so the list is hidden and the info text reads "No Offers".
        select(market, R.id.resource_type_spinner, 8);
        select(market, R.id.country_spinner, 1);
        select(market, R.id.quality_spinner, 3);
        market.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> products.size() == 1);
        assertEquals("Carol", products.get(0).getSeller());

        select(market, R.id.quality_spinner, 2);
        market.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> market.rootView.findViewById(R.id.info_text).getVisibility() == View.VISIBLE);
        assertEquals("No Offers", ((TextView) market.rootView.findViewById(R.id.info_text)).getText().toString());
        assertEquals(View.GONE, market.recyclerView.getVisibility());
    }

    @Test
    public void buyAndBuyAllBuyShowTheMessageAndRefreshTheList() throws Exception {
        ProductMarketFragment market = openMarket();
        AlertDialog dialog = openBuyDialog(market, 1);
        assertEquals("Buy food from Carol", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Buying 5 of Carol's 50 refreshes the list, so her stock reads 45 and the toast repeats
        // what was bought.
        waitFor(() -> products.get(1).getStock().equals("45"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("you bought 5 Q3 Food from Carol"));

        openBuyDialog(market, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Buying all 45 empties Carol's offer, so after the refresh position 1 holds Bob's offer.
        waitFor(() -> products.get(1).getSeller().equals("Bob"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("you bought 45 Q3 Food"));
    }

    @Test
    public void buyRefusesZeroNegativeTextAndMoreThanTheStockWithoutAsking() throws Exception {
        ProductMarketFragment market = openMarket();
        // The request count is taken before the loop; if no refused quantity reaches the server,
        // the log size stays the same.
        int requests = server.log.size();
        String[][] cases = {{"0", "Quantity must be greater than 0"}, {"-3", "Quantity must be greater than 0"},
                {"abc", "Quantity must be greater than 0"}, {"51", "Quantity is greater than available stock"}};
        for (String[] refused : cases) {
            AlertDialog dialog = openBuyDialog(market, 1);
            ((EditText) shadowOf(dialog).getView()).setText(refused[0]);
            // Resetting clears earlier toasts, so the latest toast belongs to this click. "0",
            // "-3" and non-numeric text all get the greater-than-0 message, while 51, above the
            // stock of 50, gets the stock message.
            ShadowToast.reset();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(refused[0], refused[1], ShadowToast.getTextOfLatestToast());
        }
        // settle() lets any request still pending reach the log before it is counted.
        settle();
        assertEquals(requests, server.log.size());
    }

    @Test
    public void aRefusedPurchaseShowsTheServersMessageAndKeepsTheList() throws Exception {
        ProductMarketFragment market = openMarket();
        // Bob buys 48 of Carol's 50 meanwhile, so the list Alice sees is stale.
        HttpClient http = HttpClient.newHttpClient();
        // A separate HTTP client signs in as Bob; the session cookie is the name=value part of
        // Set-Cookie before the first ";".
        String cookie = post(http, "login.html", "login=Bob&password=secret2", "").headers()
                .firstValue("Set-Cookie").get().split(";")[0];
        // Bob buys 48 of the 50, so Alice's list still shows 50 while the server has only 2 left.
        post(http, "productMarket.html", "id=" + products.get(1).getId() + "&action=buy&quantity=48", cookie);
        int requests = server.log.size();

        openBuyDialog(market, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "Not enough products in stock: only 2 left".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // Exactly one POST follows the refused purchase, so no list reload is requested and the
        // offer still shows a stock of 50.
        assertEquals("[POST /suna/productMarket.html]", server.log.subList(requests, server.log.size()).toString());
        assertEquals("50", products.get(1).getStock());
    }

    @Test
    public void aLostSessionWhilePagingOpensTheSignIn() throws Exception {
        ProductMarketFragment market = openMarket();
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        market.recyclerView.scrollBy(0, 2000);
        startNext(LoginActivity.class);
        // The failed page request leaves the five loaded offers in the list.
        assertEquals(5, products.size());
    }

    private static HttpResponse<String> post(HttpClient http, String page, String form, String cookie) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ApiConfig.baseUrl + page))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        // The Cookie header is added only for a non-empty cookie, so the login call passes "".
        if (!cookie.isEmpty()) {
            request.header("Cookie", cookie);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static ProductMarketFragment openMarket() throws Exception {
        products.clear();
        ProductMarketFragment.nextPageUrl = null;
        ProductMarketFragment market = SectionTestBase.open("Alice", "secret1", 4, ProductMarketFragment.class);
        waitFor(() -> products.size() == 5);
        return market;
    }

    private static AlertDialog openBuyDialog(ProductMarketFragment market, int position) {
        market.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The dialog is taken as the latest one Robolectric recorded after the row click.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void select(ProductMarketFragment market, int spinner, int position) throws Exception {
        ((Spinner) market.rootView.findViewById(spinner)).setSelection(position);
        // settle() after each choice lets the selection take effect before the next choice or the
        // View click.
        settle();
    }
}
