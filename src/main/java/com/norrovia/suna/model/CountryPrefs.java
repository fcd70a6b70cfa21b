package com.norrovia.suna.model;

/**
 * The signed-in player's name, id and country, stored at sign-in.
 */
public class CountryPrefs {

    private static String userName;
    private static String userId;
    private static String countryId;

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setCountryId(String id) {
        countryId = id;
    }

    /**
     * The player's country id, which the screens choose first in their country lists.
     */
    public static String getDefaultCountryId() {
        return countryId;
    }
}
