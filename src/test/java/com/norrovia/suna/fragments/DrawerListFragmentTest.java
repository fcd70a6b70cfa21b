/*
 * Builds DrawerListFragment as an activity through Robolectric; setup() runs it up to resumed
 * before its list is read. The test checks that the list holds a single entry whose row text is
 * "My Places".
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.norrovia.suna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerListFragmentTest {

    @Test
    public void listsMyPlaces() {
        DrawerListFragment screen = Robolectric.buildActivity(DrawerListFragment.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("My Places", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }
}
