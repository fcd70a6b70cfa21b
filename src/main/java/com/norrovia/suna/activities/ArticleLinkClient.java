/*
 * Limits navigation inside ArticleViewerActivity to articles. An article link on the server in
 * ApiConfig.baseUrl opens in a fresh viewer, and any other link closes the viewer with a toast.
 */
package com.norrovia.suna.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norrovia.suna.util.ApiConfig;

class ArticleLinkClient extends WebViewClient {
            	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if (url.startsWith(ApiConfig.baseUrl) && url.contains("article.html")) {
        			Intent intent =new Intent(this.activity, ArticleViewerActivity.class);
    				intent.putExtra("URL", url);
    				// NO_HISTORY keeps the new viewer off the back stack, and finishing this one
    				// replaces the viewer instead of stacking viewers.
    				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
    				activity.startActivity(intent);
    				activity.finish();
        		} else {
        			Toast.makeText(activity.getApplicationContext(), "Can't navigate to none article pages.", Toast.LENGTH_LONG).show();
        			activity.finish();
        		}
        		// Returning true means the WebView itself never loads the tapped URL, in either
        		// branch.
        		return true;
            }
		final ArticleViewerActivity activity;
		
		ArticleLinkClient(ArticleViewerActivity activity) {
			super();
			this.activity = activity;
		}
}
