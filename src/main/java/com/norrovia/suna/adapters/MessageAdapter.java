/*
 * Shows inbox messages in a RecyclerView, one message_item row for each Message in the list given
 * at construction. Each row's four TextViews are found once, when a MessageViewHolder is created.
 * onBindViewHolder then writes the sender, subject, short text and time of the Message at the
 * bound position into them. The short text is rendered from its HTML rather than shown as raw
 * markup.
 */
package com.norrovia.suna.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.models.Message;

import java.util.ArrayList;

/**
 * A RecyclerView adapter for the messages of the inbox.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private final ArrayList<Message> messages;

    public MessageAdapter(ArrayList<Message> items) {
        // The caller's list itself is stored, so the item count and the bound rows follow its
        // current contents.
        messages = items;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        holder.sender.setText(message.getSenderName());
        holder.subject.setText(message.getSubject());
        // the short text comes as HTML
        holder.text.setText(Html.fromHtml(message.getShortText()));
        // The time is shown exactly as the string the Message holds, with no formatting.
        holder.time.setText(message.getTime());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the row's sender, subject, text and time views, so a recycled row is rebound without
     * any lookup.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView subject;
        final TextView text;
        final TextView time;

        MessageViewHolder(View itemView) {
            super(itemView);
            sender = (TextView) itemView.findViewById(R.id.message_sender);
            subject = (TextView) itemView.findViewById(R.id.message_subject);
            text = (TextView) itemView.findViewById(R.id.message_text);
            time = (TextView) itemView.findViewById(R.id.message_time);
        }
    }
}
