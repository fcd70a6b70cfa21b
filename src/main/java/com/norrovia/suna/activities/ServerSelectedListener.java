/*
 * Switches the game server when the player picks one from the list, then fetches that server's
 * landing page.
 */
package com.norrovia.suna.activities;

import android.view.View;
import android.widget.AdapterView;

import com.norrovia.suna.util.ApiConfig;

class ServerSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The server is set before the fetch, so the request goes to the new server. With
				// nothing selected, the previous server stays.
				ApiConfig.setServer(activity.serverNames.get(position));
				activity.fetchLandingPage();
			}

	final LoginActivity activity;

	ServerSelectedListener(LoginActivity activity) {
		super();
		this.activity = activity;
	}
}
