/*
 * Turns the HTML of a game article page into a trimmed page for the viewer's WebView. onResponse
 * hands the body to renderArticle. renderArticle checks the session, strips site chrome and
 * styling, widens the article block and loads the result. A page without a session sends the
 * player to sign-in instead.
 */
package com.norrovia.suna.activities;

import android.view.View;

import com.android.volley.Response;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.util.ApiConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ArticleResponseListener implements Response.Listener<String> {
					
					@Override
					public void onResponse(String s) {
						renderArticle(s);
					}
					private final String articleUrl;
					final ArticleViewerActivity activity;

	ArticleResponseListener(ArticleViewerActivity activity, String articleUrl) {
		super();
		this.activity = activity;
		this.articleUrl = articleUrl;
	}

	public void renderArticle(String responseString) {
		Document document = Jsoup.parse(responseString);
		if (SessionHelper.isLoggedIn(document)) {
			// If an element is missing, getElementById or first() yields null and the next call
			// throws. That ends the cleanup at that step, while the page still goes on to render.
			try {
				document.select(".top-bar").remove();
				document.select(".columns").remove();
		        document.select("#share-wrapper").remove();
		        document.select("#lastChatMsg").remove();
		        document.select("#minimalChatpanel").remove();
		        document.select("div.testDivblue:nth-child(2)").remove();
		        document.getElementsByTag("body").removeAttr("style");

		        document.getElementById("container").removeClass("foundation-style");
		        document.getElementById("container").removeClass("row");
		        document.getElementById("container").removeClass("lightback2");
		        document.getElementById("container").removeClass("foundation-radius");
		        document.getElementById("container").removeClass("transparentBgDark");
		        document.getElementById("container").removeClass("predefinedSet");
		        document.select("div.foundation-style:nth-child(7)").first().attr("style", "width:100% !important;");
		        document.select("h1").first().remove();
			} catch (Exception exception) {
			}
			
			Element container = document.select("#articleContainer > div:nth-child(11)").first();
			// Without this block nothing is loaded into the WebView, yet the progress bar is still
			// hidden below.
			if (container != null) {
				String style = container.attr("style");
				container.attr("style", style + " margin: 0px !important; width:100% !important;");
				container.select(".fbShare").remove();
		        
				// The server base URL lets relative links and images resolve, and the article URL
				// is kept as the history URL.
				activity.webView.loadDataWithBaseURL(ApiConfig.baseUrl, document.toString(), "text/html", "UTF-8", articleUrl);
			}
			activity.progressBar.setVisibility(View.GONE);
		} else {
			SessionHelper.redirectToLogin(activity);
		}		
	}
}
