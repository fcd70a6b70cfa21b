package com.norrovia.suna.util;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Keeps the cookies the server sets. Volley's connections read and store them through the default
 * CookieHandler, so every request carries the session the login started.
 */
public class SessionManager {

    private static CookieManager cookieManager;

    public static void init(Context context) {
        if (cookieManager == null) {
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * The cookies of the chosen server in the form of a Cookie header, for the article WebView.
     */
    public static String getSessionCookie() {
        StringBuilder cookie = new StringBuilder();
        for (HttpCookie httpCookie : cookieManager.getCookieStore().get(URI.create(ApiConfig.baseUrl))) {
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(httpCookie.getName()).append("=").append(httpCookie.getValue());
        }
        return cookie.toString();
    }
}
