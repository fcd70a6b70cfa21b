/*
 * Picks the login background from the landing page of the chosen server. It reads the class of the
 * page's body#bestBody element and loads a matching image from the CDN into the activity's
 * background view, through the shared ImageLoader.
 */
package com.norrovia.suna.activities;

import android.util.Log;

import com.android.volley.Response;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.util.AppUtils;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class LandingPageListener implements Response.Listener<String> {
             
       @Override
       public void onResponse(String response) {
               applyBackground(response);
       }
       public void applyBackground(String response) {
                Log.i(activity.tag, "INIT SUCCESS");
                Document document = Jsoup.parse(response);
                if(activity.backgroundImage.getBackground() == AppUtils.getDrawable(activity, R.color.grey))
                    return;
                String bodyClass = document.select("body#bestBody").attr("class");
                if(!bodyClass.isEmpty() && bodyClass.length() > 1)
                {
                    // The class gets an initial capital and a lower-case rest, so abc or ABC gives
                    // Abc. An empty or one-character class is skipped and the background is left
                    // as it is.
                    bodyClass = Character.toUpperCase(bodyClass.charAt(0)) + bodyClass.substring(1).toLowerCase(Locale.getDefault());
                    activity.backgroundImage.setImageUrl("http://cdn.e-sim.org/img/landings/" + bodyClass + "Back.jpg", AppController.getInstance().getImageLoader());
                }
            }
       final LoginActivity activity;

LandingPageListener(LoginActivity activity) {
               super();
                this.activity = activity;
       }
}
