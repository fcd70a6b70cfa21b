/*
 * Robolectric tests of the article viewer, run against the game server that AppTestBase starts.
 * Each test signs in as Alice, opens the subscriptions section and taps its first row. It then
 * checks three things: the HTML the viewer loads into its WebView, parsed with Jsoup; how the
 * WebViewClient handles links; and where the app goes without a session or on Up.
 */
package com.norrovia.suna.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;

import com.norrovia.suna.R;
import com.norrovia.suna.fragments.SectionTestBase;
import com.norrovia.suna.fragments.SubscriptionsFragment;
import com.norrovia.suna.util.ApiConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ArticleViewerActivityTest extends SectionTestBase {

    /**
     * Waits until the viewer has passed HTML to loadDataWithBaseURL and parses that HTML, so the
     * assertions see the page after the viewer's own changes.
     */
    static Document shown(ArticleViewerActivity viewer) throws Exception {
        ShadowWebView web = shadowOf(viewer.webView);
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return Jsoup.parse(web.getLastLoadDataWithBaseURL().data);
    }

    /** Signs in as Alice and opens the article of her first subscription row. */
    static ArticleViewerActivity openArticle(boolean session) throws Exception {
        SubscriptionsFragment subscriptions = open("Alice", "secret1", 6, SubscriptionsFragment.class);
        RecyclerView list = (RecyclerView) subscriptions.getView().findViewById(R.id.recyclerview);
        // Waiting for at least five rows makes sure the list has loaded before a row is clicked.
        waitFor(() -> list.getAdapter().getItemCount() >= 5);
        // Clearing the shared cookie store just before the click drops the session, so the viewer
        // starts without one.
        if (!session) {
            ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        row(list, 0).performClick();
        return startNext(ArticleViewerActivity.class);
    }

    @Test
    public void aSubscriptionOpensItsArticleWhoseLinksStayOnArticles() throws Exception {
        ArticleViewerActivity viewer = openArticle(true);
        // The session cookie from sign-in must have been copied into the WebView's own cookie
        // manager for the server's base address.
        assertTrue(CookieManager.getInstance().getCookie(ApiConfig.baseUrl).startsWith("sessionId="));
        Document article = shown(viewer);
        assertEquals("Mazovia news", article.select("#articleContainer h2").text());
        // The eleventh child of the article container holds the article text, and its inline style
        // must end with the full-width, zero-margin rules.
        assertEquals("Mazovia news, written by Alice. Read also the earlier article.",
                article.select("#articleContainer > div:nth-child(11)").text());
        assertTrue(article.select("#articleContainer > div:nth-child(11)").attr("style").endsWith("margin: 0px !important; width:100% !important;"));
        // The page's top bar, columns, page title, share widgets and chat line must all have been
        // removed.
        assertTrue(article.select(".top-bar, .columns, h1, .fbShare, #share-wrapper, #lastChatMsg, .testDivblue").isEmpty());

        // A link to another article on the same server finishes this viewer and starts a new one
        // for that article.
        shadowOf(viewer.webView).getWebViewClient().shouldOverrideUrlLoading(viewer.webView, ApiConfig.baseUrl + "article.html?id=6");
        assertTrue(viewer.isFinishing());
        ArticleViewerActivity linked = startNext(ArticleViewerActivity.class);
        assertEquals("Market prices", shown(linked).select("#articleContainer h2").text());

        // An article page on another host is not opened with this game's session.
        shadowOf(linked.webView).getWebViewClient().shouldOverrideUrlLoading(linked.webView, "http://other.test/article.html?id=6");
        assertEquals(null, shadowOf(linked).getNextStartedActivity());

        // A page of the same server that is not an article shows a toast and closes the viewer
        // without opening anything.
        shadowOf(linked.webView).getWebViewClient().shouldOverrideUrlLoading(linked.webView, ApiConfig.baseUrl + "profile.html?id=1");
        assertEquals("Can't navigate to none article pages.", ShadowToast.getTextOfLatestToast());
        assertTrue(linked.isFinishing());
        assertEquals(null, shadowOf(linked).getNextStartedActivity());
    }

    @Test
    public void withoutTheSessionAnArticleLeadsToSignIn() throws Exception {
        // With no session, the viewer opens sign-in and finishes without loading any HTML.
        ArticleViewerActivity viewer = openArticle(false);
        startNext(LoginActivity.class);
        assertTrue(viewer.isFinishing());
        assertEquals(null, shadowOf(viewer.webView).getLastLoadDataWithBaseURL());
    }

    /** Robolectric has no task stack: Up goes the way NavUtils goes on platforms without one. */
    @Implements(NavUtils.class)
    public static class ShadowNavUtils {
        @Implementation
        protected static void navigateUpTo(Activity activity, Intent upIntent) {
            // CLEAR_TOP makes the started activity replace those above it, and the caller is then
            // finished.
            activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    }

    @Test
    @Config(shadows = ShadowNavUtils.class)
    public void upReturnsHome() throws Exception {
        // Pressing the toolbar's home item must finish the viewer and start HomeActivity.
        ArticleViewerActivity viewer = openArticle(true);
        assertFalse(viewer.isFinishing());
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        startNext(HomeActivity.class);
    }
}
