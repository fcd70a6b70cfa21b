package com.norrovia.suna.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.activities.CommentActivity;
import com.norrovia.suna.util.AppUtils;

/**
 * ViewHolder for {@link ShoutAdapter}
 */
public class ShoutViewHolder extends RecyclerView.ViewHolder
                                     implements View.OnClickListener {
    /**
     * Shout author avatar
     */
    public View avatar;
    /**
     * Shout author name
     */
    public TextView author;
    /**
     * Shout timestamp
     */
    public TextView time;
    /**
     * Shout content itself
     */
    public TextView body;
    /**
     * Shout vote and comment stats
     */
    public TextView stats;
    /**
     * Button for voting a shout
     */
    public ImageButton voteButton;
    /**
     * Button for opening the shout's comments
     */
    public ImageButton commentButton;
    /**
     * Icon of a liked shout
     */
    public Drawable likedDrawable;
    /**
     * Icon of a shout not liked yet
     */
    public Drawable likeDrawable;

    /**
     * Constructor of {@code ShoutViewHolder}
     * Sets up references to its views
     * and sets the buttons' OnClickListener
     *
     * @param itemView the View
     */
    public ShoutViewHolder(View itemView) {
        // ShoutAdapter.context must already be set when this runs; onCreateViewHolder assigns it
        // before constructing the holder.
        super(itemView);
        // initialize views
        avatar = itemView.findViewById(R.id.shout_author_prof_pic);
        author = (TextView) itemView.findViewById(R.id.shout_author);
        time = (TextView) itemView.findViewById(R.id.shout_time);
        body = (TextView) itemView.findViewById(R.id.shout_body);
        stats = (TextView) itemView.findViewById(R.id.shout_vote_and_comment_stats);
        voteButton = (ImageButton) itemView.findViewById(R.id.btn_shout_vote);
        commentButton = (ImageButton) itemView.findViewById(R.id.btn_shout_comment);
        // get drawable resource
        likedDrawable = AppUtils.getDrawable(ShoutAdapter.context, R.drawable.btn_liked_shout);
        // Both icons are loaded once per holder from the adapter's stored context.
        likeDrawable = AppUtils.getDrawable(ShoutAdapter.context, R.drawable.btn_like_shout);
        // add onClickListeners
        voteButton.setOnClickListener(this);
        // Both buttons share this holder as their listener, and onClick tells them apart by view
        // id.
        commentButton.setOnClickListener(this);
        // ...and no recycling
        setIsRecyclable(false);
    }

    /**
     * Implements the {@link View.OnClickListener} interface
     * Votes the shout or opens its comments with the
     * {@code CommentActivity}, depending on the clicked button
     *
     * @param v the View that was clicked in recycler view
     */
    @Override
    public void onClick(View v) {
        // Ids other than the two buttons do nothing.
        switch (v.getId()) {
            case R.id.btn_shout_vote:
                // This row's button and stats view are passed so the vote result updates them
                // directly.
                ShoutAdapter.voteShout(getPosition(), voteButton, likedDrawable, stats);
                break;
            case R.id.btn_shout_comment:
                // The extras carry the shout id, its index in ShoutAdapter.shouts, and the counts
                // and vote flag as they were at click time.
                Intent i = new Intent(ShoutAdapter.activity, CommentActivity.class);
                i.putExtra("SHOUT_ID", ShoutAdapter.shouts.get(getPosition()).getId());
                i.putExtra("INDEX", getPosition());
                i.putExtra("VOTE_COUNT", ShoutAdapter.shouts.get(getPosition()).getVoteCount());
                i.putExtra("REPLY_COUNT", ShoutAdapter.shouts.get(getPosition()).getReplyCount());
                i.putExtra("HAS_VOTED", ShoutAdapter.shouts.get(getPosition()).hasVoted());
                // The screen is started from the static activity, not from the clicked view's
                // context.
                ShoutAdapter.activity.startActivity(i);
                break;
            default:
                break;
        }
    }
}
