package com.norrovia.suna.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.activities.ArticleViewerActivity;
import com.norrovia.suna.util.ApiConfig;

/**
 * ViewHolder for {@link SubscriptionAdapter}
 */
public class SubscriptionViewHolder extends RecyclerView.ViewHolder
                                          implements View.OnClickListener {
    /**
     * Container of each subscription view to change its background color
     */
    RelativeLayout background;
    /**
     * Vote count
     */
    TextView votes;
    /**
     * Title of the article
     */
    TextView title;
    /**
     * Name of the newspaper
     */
    TextView newspaper;
    /**
     * Date posted
     */
    TextView date;

    /**
     * Constructor of {@code SubscriptionViewHolder}
     * Sets up references to its views
     * and sets its OnClickListener
     * @param itemView the View
     */
    public SubscriptionViewHolder(View itemView) {
        // Unlike the other holders, this one keeps the default recyclable state. Each bind
        // rewrites every field it shows, including the background colour.
        super(itemView);
        // initialize the views
        background = (RelativeLayout) itemView.findViewById(R.id.background);
        votes = (TextView) itemView.findViewById(R.id.votes);
        title = (TextView) itemView.findViewById(R.id.article_title);
        newspaper = (TextView) itemView.findViewById(R.id.newspaper_name);
        date = (TextView) itemView.findViewById(R.id.posted_date);
        // OnClickListener
        itemView.setOnClickListener(this);
    }

    /**
     * Implements the {@link View.OnClickListener} interface
     * After clicking an item in the subscription list,
     * the article's URL is opened with the {@code ArticleViewerActivity}
     * @param v the View that was clicked in recycler view
     */
    @Override
    public void onClick(View v) {
        // The id is read from the static list at this holder's current position. An id of 42 gives
        // baseUrl + "article.html?id=42".
        String articleId = SubscriptionAdapter.subscriptions.get(getPosition()).getArticleId();
        String url = ApiConfig.baseUrl+"article.html?id="+articleId;

        // display the article in the ArticleViewerActivity
        Intent articleViewerIntent = new Intent(v.getContext(), ArticleViewerActivity.class);
        // The full URL is passed, not the article id.
        articleViewerIntent.putExtra("URL",url);
        // The activity is started from the clicked view's context.
        v.getContext().startActivity(articleViewerIntent);
    }
}
