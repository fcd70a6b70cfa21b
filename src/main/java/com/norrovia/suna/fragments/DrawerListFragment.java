/*
 * An activity that sets fragment_drawer_list as its content and fills its list view through
 * DrawerAdapter with the items built by createDrawerItems.
 */
package com.norrovia.suna.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.norrovia.suna.R;
import com.norrovia.suna.adapters.DrawerAdapter;
import com.norrovia.suna.model.DrawerItem;

import java.util.ArrayList;

public class DrawerListFragment extends FragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_drawer_list);

		DrawerAdapter adapter = new DrawerAdapter(this, createDrawerItems());
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
    }
    
    /**
     * Returns a new list holding a single "My Places" item.
     */
    private ArrayList<DrawerItem> createDrawerItems() {
    	ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
    	items.add(new DrawerItem("My Places"));
		return items;
	}
}
