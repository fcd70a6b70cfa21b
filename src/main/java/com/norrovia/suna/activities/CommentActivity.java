/*
 * Shows the replies to one shout. onCreate fills the stats line from the intent extras, binds the
 * reply list to an adapter and queues a GET for the replies. The response goes to showReplies,
 * which appends each reply and refreshes the list. onDestroy cancels the request if it is still
 * pending.
 */
package com.norrovia.suna.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.network.error.ErrorMessages;
import com.norrovia.suna.util.ApiConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * Shows a shout's vote and reply counts, as the list had them, and the replies from the game.
 */
public class CommentActivity extends Activity {

    private final ArrayList<String> replies = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setTitle("Comments");

        TextView stats = (TextView) findViewById(R.id.shout_vote_and_comment_stats);
        // Missing count extras show as 0.
        stats.setText("Votes: " + getIntent().getIntExtra("VOTE_COUNT", 0) + "  Comments: "
                + getIntent().getIntExtra("REPLY_COUNT", 0));

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, replies);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);

        // The shout ID comes as a string extra and is appended unchanged as the id parameter.
        String url = ApiConfig.baseUrl + "shoutReplies.html?id=" + getIntent().getStringExtra("SHOUT_ID");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showReplies(Jsoup.parse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentActivity.this, ErrorMessages.getErrorMessage(error, CommentActivity.this),
                        Toast.LENGTH_LONG).show();
            }
        });
        // Caching is off, so each visit fetches the current replies and never a stored copy.
        request.setShouldCache(false);
        // This tag must match the one in onDestroy. Volley's cancelAll compares tags by reference,
        // which works here because both identical literals are the same interned String.
        AppController.getInstance().addToRequestQueue(request, "Comments");
    }

    final void showReplies(Document document) {
        if (SessionHelper.isLoggedIn(document)) {
            for (Element reply : document.select(".shoutReply")) {
                // Each row reads as author, colon, body: an author A with body B gives "A: B".
                replies.add(reply.select(".replyAuthor").text().trim() + ": " + reply.select(".replyBody").text().trim());
            }
            // A page with no .shoutReply elements adds nothing and leaves the list empty.
            adapter.notifyDataSetChanged();
        } else {
            SessionHelper.redirectToLogin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests("Comments");
    }
}
