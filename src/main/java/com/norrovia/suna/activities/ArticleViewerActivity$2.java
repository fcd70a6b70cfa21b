package com.norrovia.suna.activities;

import com.android.volley.Response;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.util.ApiConfig;

import org.a.a_2;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ArticleViewerActivity$2 implements Response.Listener<String> {
					
					@Override
					public void onResponse(String s) {
						renderArticle(s);
					}
					private final String articleUrl;
					final ArticleViewerActivity activity;

	ArticleViewerActivity$2(ArticleViewerActivity articleviewer, String s) {
		super();
		this.activity = articleviewer;
		articleUrl = s;
	}

	public void renderArticle(String responseString) {
		Document document = a_2.a(responseString);
		if (SessionHelper.isLoggedIn(document)) {
			try {
				document.b(".top-bar").d();
				document.b(".columns").d();
		        document.b("#share-wrapper").d();
		        document.b("#lastChatMsg").d();
		        document.b("#minimalChatpanel").d();
		        document.b("div.testDivblue:nth-child(2)").d();
		        document.d("body").b("style");

		        document.e("container").g("foundation-style");
		        document.e("container").g("row");
		        document.e("container").g("lightback2");
		        document.e("container").g("foundation-radius");
		        document.e("container").g("transparentBgDark");
		        document.e("container").g("predefinedSet");
		        document.b("div.foundation-style:nth-child(7)").e().a("style", "width:100% !important;");
		        document.b("h1").e().F();
			} catch (Exception exception1) {
			}
			
			Element container = document.b("#articleContainer > div:nth-child(11)").e();
			if (container != null) {
				String style = container.h("style");
				container.a("style", (new StringBuilder(String.valueOf(style))).append(" margin: 0px !important; width:100% !important;").toString());
				container.b(".fbShare").d();
		        
				activity.webView.loadDataWithBaseURL(ApiConfig.baseUrl, document.toString(), "text/html", "UTF-8", articleUrl);
			}
			activity.progressBar.setVisibility(8);
		} else {
			SessionHelper.redirectToLogin(activity);
		}		
	}
}
