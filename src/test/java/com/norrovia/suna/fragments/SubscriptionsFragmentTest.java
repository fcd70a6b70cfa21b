/*
 * Checks the subscribed-newspapers section, drawer entry 6, for a user with subscriptions and for
 * one without. Each row is read as one string that MessagesFragmentTest.texts joins from its
 * votes, title, newspaper and date views. Rows are read through row, whose tall layout brings in
 * the second page.
 */
package com.norrovia.suna.fragments;

import static com.norrovia.suna.fragments.MessagesFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovia.suna.R;

import org.junit.Test;

public class SubscriptionsFragmentTest extends SectionTestBase {

    /**
     * Yields, for row 0, "7 | Mazovia news | Polish Times | 3 hours ago".
     */
    static String article(RecyclerView list, int position) {
        return texts(row(list, position), R.id.votes, R.id.article_title, R.id.newspaper_name, R.id.posted_date);
    }

    @Test
    public void showsArticlesOfSubscribedNewspapersPageByPage() throws Exception {
        SubscriptionsFragment subscriptions = open("Alice", "secret1", 6, SubscriptionsFragment.class);
        RecyclerView list = (RecyclerView) subscriptions.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("7 | Mazovia news | Polish Times | 3 hours ago", article(list, 0));
        // Reading row 0 laid the whole list out, which reaches its end and adds two more articles,
        // five plus two.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("14 | Welcome to Poland | Polish Times | 6 days ago", article(list, 6));
        assertEquals(View.GONE, subscriptions.getView().findViewById(R.id.info_text).getVisibility());
    }

    @Test
    public void noSubscriptionsShowTheInfoText() throws Exception {
        // Carol has no subscriptions: the info text becomes visible and the adapter holds no
        // items.
        SubscriptionsFragment subscriptions = open("Carol", "secret3", 6, SubscriptionsFragment.class);
        waitFor(() -> subscriptions.getView().findViewById(R.id.info_text).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) subscriptions.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
