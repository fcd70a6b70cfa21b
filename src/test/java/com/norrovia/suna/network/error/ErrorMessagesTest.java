/*
 * Checks how network errors become the messages the user sees. It first calls
 * ErrorMessages.getErrorMessage directly with built Volley errors, then drives failing sign-ins
 * and a missing article that end in a toast. serverError wraps a status and a body in a
 * NetworkResponse, so each server case runs without a server. The sign-in cases pick an entry of
 * the login screen's server spinner, sign in as Mallory and return the toast text.
 */
package com.norrovia.suna.network.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.ArticleViewerActivity;
import com.norrovia.suna.activities.LoginActivity;
import com.norrovia.suna.util.ApiConfig;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ErrorMessagesTest extends AppTestBase {

    /**
     * The body becomes bytes in the platform charset, the headers are empty and the response is
     * not marked as not-modified.
     */
    private static ServerError serverError(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(), Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void picksTheMessageForEachError() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.timeout_error), ErrorMessages.getErrorMessage(new TimeoutError(), context));
        assertEquals(context.getString(R.string.no_internet), ErrorMessages.getErrorMessage(new NoConnectionError(), context));
        // A JSON body gives its error field and an HTML body its h3 text. An HTML body without h3
        // gives null, and a 503 gives the server-down text. A ServerError without a response, or a
        // null error, gives the generic text.
        assertEquals("Bad quantity", ErrorMessages.getErrorMessage(serverError(422, "{\"error\": \"Bad quantity\"}"), context));
        assertEquals("Not here", ErrorMessages.getErrorMessage(serverError(404, "<html><h3>Not here</h3></html>"), context));
        assertNull(ErrorMessages.getErrorMessage(serverError(500, "<html><p>Oops</p></html>"), context));
        assertEquals(context.getString(R.string.generic_server_down), ErrorMessages.getErrorMessage(serverError(503, ""), context));
        assertEquals(context.getString(R.string.generic_error), ErrorMessages.getErrorMessage(new ServerError(), context));
        assertEquals(context.getString(R.string.generic_error), ErrorMessages.getErrorMessage(null, context));
    }

    /**
     * The argument is a position in the server spinner. settle lets the selection apply before
     * credentials are entered, and the toast reset makes the wait see only this sign-in's toast.
     */
    private static String signInAndWaitForToast(int server) throws Exception {
        LoginActivity login = startApp();
        ((Spinner) login.findViewById(R.id.server_spinner)).setSelection(server);
        settle();
        ShadowToast.reset();
        enterLogin(login, "Mallory", "secret4");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failedSignInsShowTheirMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Spinner position 2 yields the blocked-citizen message and position 4 the server-down
        // text.
        assertEquals("This citizen is blocked", signInAndWaitForToast(2));
        assertEquals(context.getString(R.string.generic_server_down), signInAndWaitForToast(4));

        // Port 0 gets a free port, and the socket closes when the try block ends, so nothing
        // listens there and sign-in requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConfig.serverAddress = "http://localhost:" + closed.getLocalPort() + "/";
        }
        assertEquals(context.getString(R.string.no_internet), signInAndWaitForToast(2));
    }

    @Test
    public void aSlowServerTimesOut() throws Exception {
        // The 9000 ms delay has to outlast the request timeout for the sign-in to end with the
        // timeout message.
        server.delayMillis = 9000;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.timeout_error), signInAndWaitForToast(2));
    }

    @Test
    public void aMissingArticleShowsThePagesHeading() throws Exception {
        signIn("Alice", "secret1");
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewerActivity.class);
        // The URL extra points at article id 999, which the server does not have. The toast then
        // carries the heading of the error page, as in the 404 case above.
        Robolectric.buildActivity(ArticleViewerActivity.class, intent.putExtra("URL", ApiConfig.baseUrl + "article.html?id=999")).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such article", ShadowToast.getTextOfLatestToast());
    }
}
