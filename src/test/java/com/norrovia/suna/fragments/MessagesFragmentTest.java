/*
 * Tests the messages section at drawer position 2, once for an inbox with two pages and once for
 * an empty inbox. texts() joins the trimmed text of several views in one row with " | ". message()
 * applies it to the sender, subject, body and time.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovia.suna.R;

import org.junit.Test;

public class MessagesFragmentTest extends SectionTestBase {

    static String texts(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The separator is added only when something is already written, so the texts "Bob"
            // and "Gifts" give "Bob | Gifts" with no separator at either end.
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText().toString().trim());
        }
        return texts.toString();
    }

    static String message(RecyclerView list, int position) {
        return texts(row(list, position), R.id.message_sender, R.id.message_subject, R.id.message_text, R.id.message_time);
    }

    @Test
    public void showsTheInboxAndItsNextPageOnScrolling() throws Exception {
        MessagesFragment messages = open("Alice", "secret1", 2, MessagesFragment.class);
        RecyclerView list = (RecyclerView) messages.getView().findViewById(R.id.messages_listview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Bob | Gifts | Thanks for the gifts! | 1 hour ago", message(list, 0));
        // The list grows from 5 to 7 items when the second page is appended.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Bob | Training | Do you train today? | 2 days ago", message(list, 6));
        assertEquals(View.GONE, messages.getView().findViewById(R.id.info_text).getVisibility());
    }

    @Test
    public void anEmptyInboxSaysNoMessages() throws Exception {
        MessagesFragment messages = open("Carol", "secret3", 2, MessagesFragment.class);
        TextView info = (TextView) messages.getView().findViewById(R.id.info_text);
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        assertEquals("No messages", info.getText().toString());
        // An empty inbox hides the list and shows the info text instead.
        assertEquals(View.GONE, messages.getView().findViewById(R.id.messages_listview).getVisibility());
    }
}
