/*
 * Maps a Volley error to one string for display. getErrorMessage picks a category by the error's
 * class, checking timeouts first, then server and auth failures, then connection failures, and
 * falls back to a generic text resource. For server-side failures getServerErrorMessage reads the
 * HTTP status and, for a few codes, pulls a message out of the response body.
 */
package com.norrovia.suna.network.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrovia.suna.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.jsoup.Jsoup;

public class ErrorMessages {

    /**
     * error is typed as Object; anything not matching these Volley classes, null included, gets
     * the generic message.
     */
    public static String getErrorMessage(Object error, Context context) {
        // The method to change error messages coming from library
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.timeout_error);
        } else if (isServerError(error)) {
            return getServerErrorMessage(error, context);
        } else if (isConnectionError(error)) {
            return context.getResources().getString(R.string.no_internet);
        } else {
            return context.getResources().getString(R.string.generic_error);
        }
    }

    private static boolean isConnectionError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String getServerErrorMessage(Object error, Context context) {
        VolleyError err = (VolleyError) error;
        String errOut;
        // A server error that carries no response, and so no status code, yields the generic
        // message.
        if (err.networkResponse == null) {
            errOut = context.getResources().getString(R.string.generic_error);
        } else {
            // get the status code from volley
            switch (err.networkResponse.statusCode) {
                // For these four codes the body is tried as a JSON map, then as HTML, and lastly
                // the error's own message is used; every other status gives the "server down"
                // text.
                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                case 422:
                case HttpURLConnection.HTTP_NOT_FOUND: // 404
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // parse the result as a JSON map
                        HashMap<String, String> result = new Gson().fromJson(new String(err.networkResponse.data), new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        // Example: a body {"error":"Invalid token"} returns "Invalid token"; a
                        // body that is not a JSON object throws, is caught, and the HTML attempt
                        // follows.
                        if (result != null && result.containsKey("error")) {
                            errOut = result.get("error");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // otherwise use the <h3> text of an HTML error page
                        errOut = Jsoup.parse(new String(err.networkResponse.data, "UTF-8")).
                                select("h3").text();
                        // Example: an error page containing <h3>Not Found</h3> returns "Not
                        // Found"; empty text means no <h3> was found and control falls through.
                        if (errOut.length() > 0) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only when neither form of the body produced a message.
                    errOut = err.getMessage();
                    break;
                default:
                    errOut = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        }
        return errOut;
    }
}
