/*
 * Tests the notifications section at drawer position 3: two pages loading into the list, then
 * filtering by alert type. alert() reuses MessagesFragmentTest.texts to read the type, message and
 * time from a row.
 */
package com.norrovia.suna.fragments;

import static com.norrovia.suna.fragments.MessagesFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.norrovia.suna.R;

import org.junit.Test;

public class NotificationsFragmentTest extends SectionTestBase {

    static String alert(RecyclerView list, int position) {
        return texts(row(list, position), R.id.alert_type, R.id.alert_message, R.id.alert_time);
    }

    @Test
    public void showsNotificationsPagesOnScrollingAndFiltersByType() throws Exception {
        NotificationsFragment notifications = open("Alice", "secret1", 3, NotificationsFragment.class);
        RecyclerView list = (RecyclerView) notifications.rootView.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Medal | You received the Congress Member medal. | 2 hours ago", alert(list, 0));
        // The second page brings the count from 5 to 8.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Citizen progress | You reached level 5. | 3 days ago", alert(list, 7));

        notifications.rootView.findViewById(R.id.filterSwitch).performClick();
        // Clicking the filter switch shows the View button, which is needed to apply a type.
        assertEquals(View.VISIBLE, notifications.rootView.findViewById(R.id.view_button).getVisibility());
        ((Spinner) notifications.rootView.findViewById(R.id.alert_type_spinner)).setSelection(13);
        notifications.rootView.findViewById(R.id.view_button).performClick();
        // Choosing alert type position 13 and pressing View replaces the list with two military
        // unit alerts, the newer one first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Military unit | New unit order: fight in Mazovia. | 6 hours ago", alert(list, 0));
        assertEquals("Military unit | Bob joined your military unit. | 2 days ago", alert(list, 1));
    }
}
