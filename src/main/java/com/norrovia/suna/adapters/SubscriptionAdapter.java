package com.norrovia.suna.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovia.suna.R;
import com.norrovia.suna.models.Subscription;

import java.util.ArrayList;

/**
* A RecyclerView adapter which creates view holders
* for subscriptions
* */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionViewHolder> {
    /**
     * ArrayList containing all the user's subscriptions
     */
    static ArrayList<Subscription> subscriptions;
    /**
     * The title of the Subscriptions section
     */
    private String title;

    /**
     * Constructor of {@code SubscriptionAdapter}
     * @param items an ArrayList of {@link Subscription} containing all subscriptions
     */
    public SubscriptionAdapter(ArrayList<Subscription> items) {
        // The title is never read by this adapter. The list is static and shared with
        // SubscriptionViewHolder, and each new adapter replaces it for all.
        title = "Subscriptions";
        subscriptions = items;
    }

    /**
     * Creates a {@link SubscriptionViewHolder}
     * @return the {@code SubscriptionViewHolder}
     */
    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subs_list_item, parent, false);
        return new SubscriptionViewHolder(v);
    }

    /**
     * Gets a single {@link Subscription} at {@code position}
     * and fills the contents of a {@link SubscriptionViewHolder}
     * @param holder the {@link SubscriptionViewHolder} to be filled up,
     *               with {@code Subscription}s's contents
     * @param position subscription to be displayed
     */
    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
        // alternate background color
        Context context = holder.background.getContext();
        // Even rows get grey_50 and odd rows grey_200. Every bind sets one of them, along with all
        // four texts.
        if(position % 2 == 0) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.grey_50));
        } else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.grey_200));
        }

        // position runs from 0 to getItemCount() - 1 over the static list.
        Subscription item = subscriptions.get(position);
        holder.votes.setText(item.getVotes());
        holder.title.setText(item.getTitle());
        holder.newspaper.setText(item.getNewspaper());
        holder.date.setText(item.getDate());
    }

    /**
     * Gets the number of subscriptions in the adapter
     * @return the number of subscriptions
     */
    @Override
    public int getItemCount() {
        return subscriptions.size();
    }
}
