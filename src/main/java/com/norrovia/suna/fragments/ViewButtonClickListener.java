/*
 * Loads the address the spinner last set, passing it explicitly so the current list is cleared.
 */
package com.norrovia.suna.fragments;

import android.view.View;

class ViewButtonClickListener implements View.OnClickListener {
    final NotificationsFragment fragment;

    ViewButtonClickListener(NotificationsFragment notificationsFragment) {
        super();
        this.fragment = notificationsFragment;
    }

    public void onClick(View view) {
        this.fragment.loadNotifications(this.fragment.url);
    }
}
