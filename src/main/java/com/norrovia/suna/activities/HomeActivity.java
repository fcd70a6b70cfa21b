/*
 * Builds the main screen around a navigation drawer. onCreate fills the drawer with nine section
 * titles, sends row clicks to showSection and hooks an ActionBarDrawerToggle into the drawer and
 * the action bar. showSection swaps the matching fragment into the content frame, marks the row
 * checked and closes the drawer. The toggle relies on onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected to stay in step with the drawer.
 */
package com.norrovia.suna.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrovia.suna.R;
import com.norrovia.suna.adapters.DrawerAdapter;
import com.norrovia.suna.fragments.BattlesFragment;
import com.norrovia.suna.fragments.JobMarketFragment;
import com.norrovia.suna.fragments.MessagesFragment;
import com.norrovia.suna.fragments.NotificationsFragment;
import com.norrovia.suna.fragments.ProductMarketFragment;
import com.norrovia.suna.fragments.ShoutsFragment;
import com.norrovia.suna.fragments.SubscriptionsFragment;
import com.norrovia.suna.fragments.TrainFragment;
import com.norrovia.suna.fragments.TravelFragment;
import com.norrovia.suna.model.DrawerItem;

import java.util.ArrayList;

/**
 * The screen after sign-in. The navigation drawer lists the sections, and the chosen one is shown
 * in the content frame.
 */
public class HomeActivity extends ActionBarActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
        // The order of these titles must match the cases in showSection, since a row's position
        // picks the fragment.
        for (String title : new String[] {"Battles", "Job Market", "Messages", "Notifications", "Product Market",
                "Shouts", "Subscriptions", "Train", "Travel"}) {
            items.add(new DrawerItem(title));
        }
        drawerList.setAdapter(new DrawerAdapter(this, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // With the toggle registered as the drawer listener, the action bar icon follows the
        // drawer as it opens and closes.
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the section that was shown, so Battles is
        // loaded only on a first start. Replacing it here would drop the restored section.
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    /**
     * Replaces the content frame with the section at the given drawer position.
     */
    final void showSection(int position) {
        Fragment fragment;
        // Position 8 and any higher value fall through to Travel; for example, position 2 gives
        // Messages.
        switch (position) {
            case 0:
                fragment = new BattlesFragment();
                break;
            case 1:
                fragment = new JobMarketFragment();
                break;
            case 2:
                fragment = new MessagesFragment();
                break;
            case 3:
                fragment = new NotificationsFragment();
                break;
            case 4:
                fragment = new ProductMarketFragment();
                break;
            case 5:
                fragment = new ShoutsFragment();
                break;
            case 6:
                fragment = new SubscriptionsFragment();
                break;
            case 7:
                fragment = new TrainFragment();
                break;
            default:
                fragment = new TravelFragment();
                break;
        }
        // replace removes whatever fragment was in content_frame. The transaction is not added to
        // the back stack, so Back leaves the screen and does not return to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restore makes the indicator match whether the drawer came back open or
        // closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items go to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
