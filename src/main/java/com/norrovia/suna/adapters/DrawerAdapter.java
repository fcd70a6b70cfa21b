/*
 * Fills the drawer list from DrawerItem entries, one text row per item showing its title; the item
 * ID is simply the position.
 */
package com.norrovia.suna.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.model.DrawerItem;

import java.util.ArrayList;

/**
 * Shows the entries of a navigation drawer by their titles.
 */
public class DrawerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DrawerItem> items;

    /**
     * The list is kept, not copied, so later changes to it show once the list view refreshes.
     */
    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root view of drawer_list_item to be a TextView. A recycled row is
        // reused and only its text is replaced.
        TextView title = (TextView) convertView;
        if (title == null) {
            title = (TextView) LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        title.setText(items.get(position).getTitle());
        return title;
    }
}
