/*
 * Drives the signed-in home screen through its navigation drawer. One test clicks each of the nine
 * drawer entries in turn and checks three things: the content frame holds the matching fragment
 * class, that fragment has a built view, and the activity title changes to match. The other test
 * clears the session cookies and checks that opening a page sends the player back to sign-in and
 * finishes the home activity.
 */
package com.norrovia.suna.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.fragments.BattlesFragment;
import com.norrovia.suna.fragments.JobMarketFragment;
import com.norrovia.suna.fragments.MessagesFragment;
import com.norrovia.suna.fragments.NotificationsFragment;
import com.norrovia.suna.fragments.ProductMarketFragment;
import com.norrovia.suna.fragments.ShoutsFragment;
import com.norrovia.suna.fragments.SubscriptionsFragment;
import com.norrovia.suna.fragments.TrainFragment;
import com.norrovia.suna.fragments.TravelFragment;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void eachDrawerEntryShowsItsSection() throws Exception {
        HomeActivity home = signIn("Alice", "secret1");
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The two arrays are parallel: index i gives the fragment class and title expected for
        // drawer position i, so their order must match the drawer's order.
        Class<?>[] sections = {BattlesFragment.class, JobMarketFragment.class, MessagesFragment.class,
                NotificationsFragment.class, ProductMarketFragment.class, ShoutsFragment.class,
                SubscriptionsFragment.class, TrainFragment.class, TravelFragment.class};
        String[] titles = {"Battles", "Job Market", "Messages", "Notifications", "Product Market", "Shouts",
                "Subscriptions", "Train", "Travel"};
        assertEquals(sections.length, drawer.getAdapter().getCount());
        for (int i = 0; i < sections.length; i++) {
            // A fresh row view is built for each click, and settle() lets the fragment transaction
            // run before the content frame is inspected.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            settle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(sections[i], shown.getClass());
            assertNotNull(shown.getView());
            assertEquals(titles[i], home.getTitle().toString());
        }
    }

    @Test
    public void aPageWithoutTheSessionSendsToSignIn() throws Exception {
        HomeActivity home = signIn("Alice", "secret1");
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Position 7 is the Train entry in the order above; with no session, opening it must start
        // LoginActivity.
        drawer.performItemClick(null, 7, 7);
        startNext(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
