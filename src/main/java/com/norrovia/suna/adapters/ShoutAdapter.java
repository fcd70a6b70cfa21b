package com.norrovia.suna.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.model.Shout;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.network.error.ErrorMessages;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
* A RecyclerView adapter which creates view holders
* for shouts
* */
public class ShoutAdapter extends RecyclerView.Adapter<ShoutViewHolder> {
    /**
     * Base context
     */
    static Context context;
    /**
     * Reference to the Activity
     */
    static FragmentActivity activity;
    /**
     * ArrayList containing all the user's shouts
     */
    public static ArrayList<Shout> shouts;
    /**
     * Whitelist of html tags allowed in a shout body
     */
    private Safelist htmlWhitelist = Safelist.none().addTags("b", "em", "blockquote", "br");
    /**
     * The logical screen density of the device
     */
    private float density;
    /**
     * Padding
     */
    private int padding;

    /**
     * Constructor of {@code ShoutAdapter}
     * @param items an ArrayList of {@link Shout} containing all shouts
     */
    public ShoutAdapter(FragmentActivity act, ArrayList<Shout> items) {
        // shouts, activity and context are static so ShoutViewHolder and voteShout can reach them.
        // A new adapter replaces them for every instance.
        shouts = items;
        // Density is read once and later used to turn 8 dp of padding into pixels; at density 2.0
        // that is 16 px.
        activity = act;
        // get screen density
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Creates a {@link ShoutViewHolder}
     * @return the {@code ShoutViewHolder}
     */
    @Override
    public ShoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context must be set before the holder is built, because ShoutViewHolder's constructor
        // reads ShoutAdapter.context to load its icons.
        context = parent.getContext();
        padding = AppUtils.dpToPx(8.0, density);
        View v = LayoutInflater.from(context)
                .inflate(R.layout.shout_item_container, parent, false);
        return new ShoutViewHolder(v);
    }

    /**
     * Gets a single {@link Shout} at {@code position}
     * and fills the contents of a {@link ShoutViewHolder}
     * @param holder the {@link ShoutViewHolder} to be filled up,
     *               with {@code Shout}s's contents
     * @param position shout to be displayed
     */
    @Override
    public void onBindViewHolder(ShoutViewHolder holder, int position) {
        // An avatar URL containing "blank-avatar.png" loads a fixed default image at 50x50. Any
        // other URL loads the author's own image at 35x35.
        Shout item = shouts.get(position);
        // get author avatar
        if(item.getAvatarUrl().contains("blank-avatar.png")) {
            // use empty blank avatar
            Picasso.with(context)
                    .load("http://cdn.e-sim.org//img/blank-avatar.png")
                    .resize(50,50)
                    .centerCrop()
                    .into((ImageView) holder.avatar);
        } else {
            // use author's actual avatar
            Picasso.with(context)
                    .load(item.getAvatarUrl())
                    .resize(35,35)
                    .centerCrop()
                    .into((ImageView) holder.avatar);
        }
        holder.author.setText(item.getAuthor());
        holder.time.setText(item.getTime());
        // strip tags that are not in the whitelist
        String body = Jsoup.clean(item.getBody(), htmlWhitelist);
        // parse body for html tags
        holder.body.setText(Html.fromHtml(body));

        // Only highlighted shouts change text colour, padding and background; all others keep the
        // layout's defaults.
        if(item.isHighlighted()) {
            holder.body.setTextColor(holder.body.getContext().getResources().getColor(R.color.white));
            holder.body.setPadding(padding, padding, padding, padding);
            holder.body.setBackgroundColor(holder.body.getContext()
                    .getResources().getColor(R.color.pink));
        }

        // The stats and the vote icon are read from the model on every bind, so a vote stored in
        // the list appears after a rebind.
        showVoteStats(position, holder.stats);
        // check if we already voted this shout
        if (shouts.get(position).hasVoted()) {
            // change the icon to reflect like is active
            holder.voteButton.setImageDrawable(AppUtils.getDrawable(context, R.drawable.btn_liked_shout));
        } else {
            holder.voteButton.setImageDrawable(AppUtils.getDrawable(context, R.drawable.btn_like_shout));
        }
    }

    /**
     * Gets the number of shouts in the adapter
     * @return the number of shouts
     */
    @Override
    public int getItemCount() {
        return shouts.size();
    }

    /**
     * Show the number of votes and comments
     * @param position shout position
     * @param stats show the number of votes and comments
     */
    static void showVoteStats(int position, TextView stats) {
        // Only counts above 1 take the plural. Votes 1 and comments 3 show "1 vote  3 comments",
        // with two spaces between the parts, and 0 gives "0 vote".
        int votes, comments;
        votes = shouts.get(position).getVoteCount();
        comments = shouts.get(position).getReplyCount();
        String votesText = votes > 1 ? "votes" : "vote";
        String commentText = comments > 1 ? "comments" : "comment";
        stats.setText(votes+" "+votesText+"  "+comments+" "+commentText);
    }

    /**
     * HTTP POST like or upvote the shout at {@code position}
     * @param position shout position
     * @param voteButton the vote button whose icon reflects the vote state
     * @param likedDrawable icon of a liked shout
     * @param stats display the updated vote count
     */
    static void voteShout(final int position,
                              final ImageButton voteButton,
                              final Drawable likedDrawable,
                              final TextView stats) {
        // check if we already voted this shout
        if (!shouts.get(position).hasVoted()) {
            // show the liking shout icon
            voteButton.setImageDrawable(AppUtils.getDrawable(context, R.drawable.btn_liking_shout));
            // HTTP POST
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    shouts.get(position).getVoteUrl(true),
                    new Response.Listener<String>() {
                        // The button shows the "liking" icon while the request runs. Success
                        // switches it to liked, and an error switches it back to like.
                        @Override
                        public void onResponse(String response) {
                            handleVote(response);
                        }

                        // The model changes only after the server replies. The count rises by one
                        // locally instead of being read from the response, and the stats are
                        // redrawn for the position captured at click time.
                        private void handleVote(String response) {
                            shouts.get(position).setVoted(true);
                            shouts.get(position).incrementVoteCount();
                            showVoteStats(position, stats);
                            voteButton.setImageDrawable(AppUtils.getDrawable(context, R.drawable.btn_liked_shout));
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the model is left untouched, so hasVoted stays false and the shout
                    // can be voted again.
                    VolleyLog.d("Shouts", "Error: " + error.getMessage());
                    String errorMessage = ErrorMessages.getErrorMessage
                            (error, activity);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    // revert back to like icon
                    voteButton.setImageDrawable(AppUtils.getDrawable(context, R.drawable.btn_like_shout));
                }
            });

            // No caching...
            stringRequest.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "Shouts");
        } else {
            // For an already voted shout, no request is sent and only a short toast appears.
            Toast.makeText(context, "You had already voted this shout", Toast.LENGTH_SHORT).show();
        }
    }
}
