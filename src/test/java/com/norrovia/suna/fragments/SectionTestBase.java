package com.norrovia.suna.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.HomeActivity;

/**
 * Opens a section of the home screen's drawer from the app's start, and lays out and reads lists.
 */
public abstract class SectionTestBase extends AppTestBase {

    /** Signs in, picks the drawer entry at that position and returns the section it shows. */
    public static <T extends Fragment> T open(String name, String password, int entry, Class<T> type) throws Exception {
        HomeActivity home = signIn(name, password);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, entry);
        waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Lays the list out on a screen tall enough for all its rows, as a scroll to its end shows them. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    /** The laid-out row at that position. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
