package com.norrovia.suna.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovia.suna.R;

/**
 * ViewHolder for {@link NotificationAdapter}
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder
                                          implements View.OnClickListener {
    /**
     * Container of each notification view to change its background color
     */
    public View background;
    /**
     * Alert type
     */
    public TextView alertType;
    /**
     * Alert message
     */
    public TextView alertMessage;
    /**
     * Alert date and timestamp
     */
    public TextView alertTime;

    /**
     * Constructor of {@code NotificationViewHolder}
     * Sets up references to its views
     * @param itemView the View
     */
    public NotificationViewHolder(View itemView) {
        // super must run first. The lookups below search only inside itemView.
        super(itemView);
        // initialize the views
        background = itemView.findViewById(R.id.background);
        // These casts require the ids in notification_list_item to be TextViews. background stays
        // a plain View because only its colour is set. The holder is then marked non-recyclable,
        // and onClick is never registered as a listener.
        alertType = (TextView) itemView.findViewById(R.id.alert_type);
        alertMessage = (TextView) itemView.findViewById(R.id.alert_message);
        alertTime = (TextView) itemView.findViewById(R.id.alert_time);
        // ...and no recycling
        setIsRecyclable(false);
    }

    /**
     * Implements the {@link View.OnClickListener} interface
     */
    @Override
    public void onClick(View v) {

    }
}
