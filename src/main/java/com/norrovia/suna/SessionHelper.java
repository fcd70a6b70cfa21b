package com.norrovia.suna;

import android.app.Activity;
import android.content.Intent;

import com.norrovia.suna.activities.LoginActivity;

import org.jsoup.nodes.Document;

/**
 * Tells a page of a signed-in player from one that lost its session.
 */
public class SessionHelper {

    /**
     * Every page of a signed-in player carries the #userName link to the player's profile.
     */
    public static boolean isLoggedIn(Document document) {
        return document.select("#userName").size() > 0;
    }

    /**
     * Opens the sign-in screen in place of the app's other screens.
     */
    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
