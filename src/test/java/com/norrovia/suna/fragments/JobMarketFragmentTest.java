/*
 * Tests the job market section at drawer position 1: the first page for the player's country,
 * loading the next page by scrolling, filtering by skill and country, and the return to sign-in
 * when the session is lost while paging. Rows are read from the RecyclerView's bound view holders
 * as "company|skill|salary".
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.LoginActivity;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;

public class JobMarketFragmentTest extends AppTestBase {

    @Test
    public void opensOnThePlayersCountryPagesAndFiltersByCountryAndSkill() throws Exception {
        JobMarketFragment market = openMarket();
        RecyclerView list = (RecyclerView) market.rootView.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        Spinner countries = (Spinner) market.rootView.findViewById(R.id.country_spinner);
        assertEquals("Poland", countries.getSelectedItem());
        // Poland is preselected in the country spinner, and its first offer is Mazovia Steel.
        assertEquals("Mazovia Steel|Harvesting 1|4.50", row(list, 0));

        // Scrolling 2000 pixels reaches the end and loads the second page, 5 + 2 = 7 offers, after
        // which nextPageUrl is null.
        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertNull(market.nextPageUrl);

        // The filter switch is clicked to show the View button. Each View press replaces the list:
        // three offers for skill position 1, then one once country position 4 is also chosen.
        market.rootView.findViewById(R.id.filterSwitch).performClick();
        settle();
        ((Spinner) market.rootView.findViewById(R.id.skill_spinner)).setSelection(1);
        settle();
        market.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Vistula Bakery|Manufacturing 2|5.20", row(list, 1));

        countries.setSelection(4);
        settle();
        market.rootView.findViewById(R.id.view_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Tuscany Oil|Harvesting 2|4.80", row(list, 0));
    }

    @Test
    public void aLostSessionWhilePagingOpensTheSignIn() throws Exception {
        JobMarketFragment market = openMarket();
        RecyclerView list = (RecyclerView) market.rootView.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        list.scrollBy(0, 2000);
        startNext(LoginActivity.class);
        // The failed page request sends the player to LoginActivity and leaves the five loaded
        // offers in place.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private static JobMarketFragment openMarket() throws Exception {
        JobMarketFragment market = SectionTestBase.open("Alice", "secret1", 1, JobMarketFragment.class);
        settle();
        return market;
    }

    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the position
        // read must be on screen.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.job_company)).getText() + "|" + ((TextView) item.findViewById(R.id.job_skill)).getText()
                + "|" + ((TextView) item.findViewById(R.id.job_salary)).getText();
    }
}
