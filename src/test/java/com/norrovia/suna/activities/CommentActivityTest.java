/*
 * Checks that pressing the comment button on a shout opens CommentActivity with that shout's vote
 * and comment counts and its replies. The test signs in, opens the shouts section at drawer
 * position 5, and waits until ShoutAdapter's static list holds the five loaded shouts. It then
 * clicks the first row's comment button and reads the next activity started.
 */
package com.norrovia.suna.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.adapters.ShoutAdapter;
import com.norrovia.suna.fragments.SectionTestBase;
import com.norrovia.suna.fragments.ShoutsFragment;

import org.junit.Test;

public class CommentActivityTest extends SectionTestBase {

    @Test
    public void theCommentButtonShowsTheShoutsCountsAndReplies() throws Exception {
        ShoutsFragment shouts = open("Alice", "secret1", 5, ShoutsFragment.class);
        waitFor(() -> ShoutAdapter.shouts.size() == 5);
        row((RecyclerView) shouts.getView().findViewById(R.id.recyclerview), 0).findViewById(R.id.btn_shout_comment).performClick();

        CommentActivity comments = startNext(CommentActivity.class);
        assertEquals("Votes: 2  Comments: 2",
                ((TextView) comments.findViewById(R.id.shout_vote_and_comment_stats)).getText().toString());
        ListView replies = (ListView) comments.findViewById(R.id.listview);
        // The replies arrive after the activity starts, so their count is polled before any item
        // is read; each item is a "sender: text" string.
        waitFor(() -> replies.getAdapter().getCount() == 2);
        assertEquals("Bob: Good luck, Alice.", replies.getAdapter().getItem(0));
        assertEquals("Carol: I will vote.", replies.getAdapter().getItem(1));
    }
}
