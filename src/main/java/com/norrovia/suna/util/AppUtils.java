package com.norrovia.suna.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.norrovia.suna.R;

import java.text.DecimalFormat;

/**
 * Helpers for the screens and for reading the game's pages.
 */
public class AppUtils {

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int dpToPx(double dp, float density) {
        return (int) Math.round(dp * density);
    }

    /**
     * Groups the digits by thousands, so "1234567" becomes "1,234,567". Text without digits is
     * returned as it is.
     */
    public static String formatNumber(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return number;
        }
        return new DecimalFormat("#,##0").format(Long.parseLong(digits));
    }

    /**
     * The value of the id parameter of a link, so "profile.html?id=12&tab=1" gives "12".
     */
    public static String extractId(String href) {
        String id = href.substring(href.indexOf("id=") + 3);
        return id.contains("&") ? id.substring(0, id.indexOf("&")) : id;
    }

    /**
     * The drawable name of a country's flag. The country is the last word, so "Poland" and
     * "fightFlag flags-medium Poland" both give "flag_poland".
     */
    public static String getFlagName(String country) {
        return "flag_" + getCountryCodeFromClass(country).toLowerCase().replace('-', '_');
    }

    /**
     * The country of a flag's CSS class, which is its last class, so "flags-medium Poland" gives
     * "Poland".
     */
    public static String getCountryCodeFromClass(String cssClass) {
        String[] classes = cssClass.trim().split("\\s+");
        return classes[classes.length - 1];
    }

    /**
     * The skill of a skill icon, which is its file name, so "img/skills/Manufacturing.png" gives
     * "Manufacturing".
     */
    public static String parseSkillName(String src) {
        return fileName(src);
    }

    /**
     * The level of a level icon, which is the number in its file name, so "img/skills/level5.png"
     * gives 5.
     */
    public static int parseSkillLevel(String src) {
        return Integer.parseInt(fileName(src).replaceAll("\\D", ""));
    }

    /**
     * The drawable name of a product icon, so "img/productIcons/Iron.png" gives "resource_iron".
     */
    public static String extractResourceName(String src) {
        return "resource_" + fileName(src).toLowerCase();
    }

    /**
     * The quality of a quality icon, so "img/productIcons/q3.png" gives 3.
     */
    public static int extractQuality(String src) {
        return Integer.parseInt(fileName(src).replaceAll("\\D", ""));
    }

    private static String fileName(String src) {
        String name = src.substring(src.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
