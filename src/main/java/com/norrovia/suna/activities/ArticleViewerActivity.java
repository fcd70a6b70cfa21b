package com.norrovia.suna.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.util.SessionManager;

public class ArticleViewerActivity extends ActionBarActivity {
	String logTag = "ArticleViewer";
	String sessionCookie;
	WebView webView;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ( ! AppUtils.isLargeScreen(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_articleviewer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Article");
		
		String url = getIntent().getStringExtra("URL");
		
		if (url == null || url.isEmpty()) {
			Toast.makeText(this, "Error: Invalid URL", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		SessionManager.init(getApplicationContext());
		sessionCookie = SessionManager.getSessionCookie();
		
		//webview
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(ApiConfig.baseUrl, sessionCookie);
		cookieSyncManager.sync();
		webView = (WebView) findViewById(R.id.webview);
        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setBuiltInZoomControls(true);
        wSettings.setAppCacheEnabled(true);
        wSettings.setLoadWithOverviewMode(true);
        wSettings.setUseWideViewPort(true);
        
        // OVERRIDE CLICK NAV
        webView.setWebViewClient(new ArticleLinkClient(this));
		
		//progress bar
		progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
		
		//load article
		loadArticle(url);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppController.getInstance().cancelPendingRequests(logTag);
	}
	
	private void loadArticle(final String url) {
		progressBar.setVisibility(View.VISIBLE);
		
		//initialize article request
		StringRequest request = new StringRequest(Request.Method.GET,
				url, new ArticleResponseListener(this, url), new ArticleErrorListener(this));
		AppController.getInstance().addToRequestQueue(request, logTag);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        	finish();
			} else {
	        	// Respond to the action bar's Up/Home button by navigating to main activity
	    		Intent upIntent = new Intent(ArticleViewerActivity.this, HomeActivity.class);
	    		if (NavUtils.shouldUpRecreateTask(ArticleViewerActivity.this, upIntent)) {
	    		    // This activity is NOT part of this app's task, so create a new task
	    		    // when navigating up, with a synthesized back stack.
	    		    TaskStackBuilder.from(ArticleViewerActivity.this)
	    		            // Add all of this activity's parents to the back stack
	    		            .addNextIntent(upIntent)
	    		            // Navigate up to the closest parent
	    		            .startActivities();
	    		    finish();
	    		} else {
	    		    // This activity is part of this app's task, so simply
	    		    // navigate up to the logical parent activity.
	    		    NavUtils.navigateUpFromSameTask(ArticleViewerActivity.this);
	    		}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
