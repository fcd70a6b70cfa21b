/*
 * Checks the travel section, drawer entry 8, against the test server: the form's lists, a trip to
 * another country and back to the form, a refused trip, and that the battle screen sees the new
 * location. openTravel stores the signed-in HomeActivity in home, which shown, spinner and
 * location all read, so it must run first in each test. It waits for the form, settles and clears
 * toasts, so toast checks see only what the test itself caused. Changing the country refills the
 * region spinner, so tests wait on its items before choosing a region.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.BattleActivity;
import com.norrovia.suna.activities.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TravelFragmentTest extends AppTestBase {

    /**
     * Set by openTravel and null until then.
     */
    private HomeActivity home;

    /** Signs in as Alice, opens the Travel entry of the drawer and waits for the form. */
    private View openTravel() throws Exception {
        home = signIn("Alice", "secret1");
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, 8);
        waitFor(() -> shown(R.id.travel_data_container));
        settle();
        ShadowToast.reset();
        return home.findViewById(R.id.travel_data_container);
    }

    /**
     * Gives false while the view is not in the hierarchy yet, so waitFor can poll it before the
     * section has loaded.
     */
    private boolean shown(int id) {
        View view = home.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private Spinner spinner(int id) {
        return (Spinner) home.findViewById(id);
    }

    /**
     * Reads each adapter item through toString, so a spinner of any item type compares as a list
     * of strings.
     */
    private static List<String> items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private String location() {
        return ((TextView) home.findViewById(R.id.current_location)).getText().toString();
    }

    @Test
    public void travellingToAnotherCountryShowsTheResultAndTravelAgainReloadsTheForm() throws Exception {
        openTravel();
        assertEquals("Current location: Mazovia", location());
        assertEquals(Arrays.asList("Poland", "Germany", "France", "Spain", "Italy", "Serbia"), items(spinner(R.id.select_country_spinner)));
        assertEquals("Poland", spinner(R.id.select_country_spinner).getSelectedItem());
        assertEquals(Arrays.asList("Mazovia", "Pomerania"), items(spinner(R.id.select_region_spinner)));
        assertEquals(Arrays.asList("Q1 (0,5 Gold) - 1 in stock", "Q2 (1 Gold) - 0 in stock", "Q3 (1,5 Gold) - 0 in stock",
                "Q4 (2,25 Gold) - 0 in stock", "Q5 (3 Gold) - 0 in stock"), items(spinner(R.id.select_ticket_quality_spinner)));

        // Position 4 is Italy. The regions are refilled after the selection, so the wait is on
        // their contents, Tuscany then Lombardy.
        spinner(R.id.select_country_spinner).setSelection(4);
        waitFor(() -> items(spinner(R.id.select_region_spinner)).equals(Arrays.asList("Tuscany", "Lombardy")));
        spinner(R.id.select_region_spinner).setSelection(1);
        // Runs the tasks the main looper has due within the next 100 ms, so work posted by the
        // region selection is done before travel is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        home.findViewById(R.id.travel_btn).performClick();
        waitFor(() -> shown(R.id.travel_success_container));
        assertEquals("You have arrived in Lombardy, Italy", ((TextView) home.findViewById(R.id.travel_success_text)).getText().toString());

        home.findViewById(R.id.travel_again_btn).performClick();
        waitFor(() -> shown(R.id.travel_data_container));
        assertEquals("Current location: Lombardy", location());
        // The trip used the single Q1 ticket, so its stock now reads 0.
        assertEquals("Q1 (0,5 Gold) - 0 in stock", spinner(R.id.select_ticket_quality_spinner).getAdapter().getItem(0));
        // The form selects the player's own country again, and its regions come back.
        assertEquals("Poland", spinner(R.id.select_country_spinner).getSelectedItem());
        waitFor(() -> items(spinner(R.id.select_region_spinner)).equals(Arrays.asList("Mazovia", "Pomerania")));
        assertNull(ShadowToast.getLatestToast());

        // The battle screen sees the new location: a Pole in Italy may fight for either side of Italy's battle.
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // A null view is enough for this item click; entry 0 opens the battles section.
        drawer.performItemClick(null, 0, 0);
        settle();
        BattlesFragment battles = (BattlesFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Uses BattlesFragmentTest's own helpers to filter the list and open the Vojvodina battle.
        BattlesFragmentTest.filter(battles, 6, 2, false);
        waitFor(() -> BattlesFragmentTest.names(battles).contains("Vojvodina"));
        BattlesFragmentTest.row(battles, "Vojvodina").performClick();
        BattleActivity battle = startNext(BattleActivity.class);
        waitFor(() -> battle.findViewById(R.id.battle_data_container).getVisibility() == View.VISIBLE);
        assertEquals("Select your side:", ((TextView) battle.findViewById(R.id.fight_header)).getText().toString());
    }

    @Test
    public void travellingWithoutATicketOfThatQualityIsRefused() throws Exception {
        openTravel();
        // Region position 1 is Pomerania and ticket position 1 is quality 2, the label "Q2 (1
        // Gold) - 0 in stock", so the player holds no such ticket.
        spinner(R.id.select_region_spinner).setSelection(1);
        spinner(R.id.select_ticket_quality_spinner).setSelection(1);
        settle();
        home.findViewById(R.id.travel_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have no ticket of quality 2.", ShadowToast.getTextOfLatestToast());
        // After the refusal the form comes back and the location is still Mazovia.
        waitFor(() -> shown(R.id.travel_data_container));
        assertEquals("Current location: Mazovia", location());
    }
}
