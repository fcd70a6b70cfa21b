package com.norrovia.suna.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovia.suna.R;
import com.norrovia.suna.models.Notification;

import java.util.ArrayList;

/**
* A RecyclerView adapter which creates view holders
* for notifications
* */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * The title of the Notifications section
     */
    private String title;
    /**
     * ArrayList containing all the user's notifications
     */
    private ArrayList<Notification> notifications;

    /**
     * Constructor of {@code NotificationAdapter}
     * @param items an ArrayList of {@link Notification} containing all notifications
     */
    public NotificationAdapter(ArrayList<Notification> items) {
        // The title is only stored here; nothing in this adapter reads it.
        title = "Notifications";
        // The list is kept by reference, not copied, so changes the caller makes to it show up on
        // the next count or bind.
        notifications = items;
    }

    /**
     * Creates a {@link NotificationViewHolder}
     * @return the {@code NotificationViewHolder}
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_item, parent, false);
        return new NotificationViewHolder(v);
    }

    /**
     * Gets a single {@link Notification} at {@code position}
     * and fills the contents of a {@link NotificationViewHolder}
     * @param holder the {@link NotificationViewHolder} to be filled up,
     *               with {@code Notification}s's contents
     * @param position notification to be displayed
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Context context = holder.background.getContext();
        // Even positions get grey_50 and odd ones get grey_200, so rows 0, 1, 2 show light,
        // darker, light. Both branches set a colour on every bind.
        if(position % 2 == 0) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.grey_50));
        } else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.grey_200));
        }
        // position runs from 0 to getItemCount() - 1 and indexes the list directly.
        Notification item = notifications.get(position);
        holder.alertType.setText(item.getType());
        holder.alertMessage.setText(item.getMessage());
        holder.alertTime.setText(item.getTime());
    }

    /**
     * Gets the number of notifications in the adapter
     * @return the number of notifications
     */
    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
