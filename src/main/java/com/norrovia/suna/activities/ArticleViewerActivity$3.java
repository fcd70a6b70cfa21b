package com.norrovia.suna.activities;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norrovia.suna.network.error.ErrorMessages;

class ArticleViewerActivity$3 implements Response.ErrorListener {
					
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						VolleyLog.d(activity.logTag, (new StringBuilder("Error: ")).append(volleyerror.getMessage()).toString());
						String errorMessage = ErrorMessages.getErrorMessage(volleyerror, activity.getApplicationContext());
						Toast.makeText(activity.getApplicationContext(), errorMessage, 1).show();
						activity.progressBar.setVisibility(8);
					}

	final ArticleViewerActivity activity;

	ArticleViewerActivity$3(ArticleViewerActivity articleviewer) {
		super();
		this.activity = articleviewer;
	}
}
