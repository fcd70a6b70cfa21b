/*
 * Handles a failed article request for ArticleViewerActivity. It logs the error under the screen's
 * log tag, shows the text from ErrorMessages as a long toast and hides the progress bar.
 */
package com.norrovia.suna.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.network.error.ErrorMessages;

class ArticleErrorListener implements Response.ErrorListener {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(activity.logTag, "Error: " + error.getMessage());
						String errorMessage = ErrorMessages.getErrorMessage(error, activity.getApplicationContext());
						Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
						// Hiding the bar shows the reader that loading has stopped, since no page
						// will arrive for this request.
						activity.progressBar.setVisibility(View.GONE);
					}

	final ArticleViewerActivity activity;

	ArticleErrorListener(ArticleViewerActivity activity) {
		super();
		this.activity = activity;
	}
}
