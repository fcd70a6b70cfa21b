package com.norrovia.suna.activities;

import android.util.Log;

import com.android.volley.Response;
import com.norrovia.suna.AppController;
import com.norrovia.suna.util.AppUtils;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class LoginActivity$4 implements Response.Listener<String> {
             
       @Override
       public void onResponse(String s) {
               applyBackground(s);
       }
       public void applyBackground(String response) {
                Log.i(activity.tag, "INIT SUCCESS");
                Document document = Jsoup.parse(response);
                if(activity.backgroundImage.getBackground() == AppUtils.getDrawable(activity, com.norrovia.suna.R.color.grey))
                    return;
                String s1 = document.select("body#bestBody").attr("class");
                if(!s1.isEmpty() && s1.length() > 1)
                {
                    s1 = (new StringBuilder(String.valueOf(Character.toUpperCase(s1.charAt(0))))).append(s1.substring(1).toLowerCase(Locale.getDefault())).toString();
                    activity.backgroundImage.setImageUrl((new StringBuilder("http://cdn.e-sim.org/img/landings/")).append(s1).append("Back.jpg").toString(), AppController.getInstance().getImageLoader());
                }
            }
       final LoginActivity activity;

LoginActivity$4(LoginActivity loginactivity) {
               super();
                activity = loginactivity;
       }
}
