package com.norrovia.suna.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The addresses of the game's pages. Each game server has its own address below serverAddress, so
 * every page address follows the server chosen at sign-in.
 */
public class ApiConfig {

    /**
     * Where the game servers are reached. The shipped value is the stand-in server's default
     * address on this machine.
     */
    public static String serverAddress = "http://localhost:8480/";

    public static String baseUrl;
    public static String loginUrl;
    public static String usernameCheckUrl;
    public static String battlesUrl;
    public static String trainUrl;
    public static String travelUrl;
    public static String travelRegionsUrl;
    public static String EAT_FOOD_URL;
    public static String USE_GIFT_URL;
    public static String FIGHT_URL;
    public static String USE_MEDKIT_URL;
    public static String JOB_MARKET_URL;
    public static String MESSAGES_URL;

    private static final List<String> COUNTRY_IDS = Arrays.asList("1", "2", "3", "4", "5", "6");
    private static final List<String> COUNTRY_NAMES = Arrays.asList("Poland", "Germany", "France", "Spain", "Italy", "Serbia");

    static {
        setServer("Suna");
    }

    public static void setServer(String name) {
        baseUrl = serverAddress + name.toLowerCase(Locale.US) + "/";
        loginUrl = baseUrl + "login.html";
        usernameCheckUrl = baseUrl + "checkUsername.html?login=";
        battlesUrl = baseUrl + "battles.html";
        trainUrl = baseUrl + "train.html";
        travelUrl = baseUrl + "travel.html";
        travelRegionsUrl = baseUrl + "regions.html";
        EAT_FOOD_URL = baseUrl + "eat.html";
        USE_GIFT_URL = baseUrl + "gift.html";
        FIGHT_URL = baseUrl + "fight.html";
        USE_MEDKIT_URL = baseUrl + "medkit.html";
        JOB_MARKET_URL = baseUrl + "jobMarket.html";
        MESSAGES_URL = baseUrl + "inboxMessages.html";
    }

    public static ArrayList<String> getCountryIds() {
        return new ArrayList<String>(COUNTRY_IDS);
    }

    public static ArrayList<String> getCountryNames() {
        return new ArrayList<String>(COUNTRY_NAMES);
    }

    /**
     * The country ids with one leading entry, such as "-1" for all countries.
     */
    public static ArrayList<String> getCountryIds(String first) {
        ArrayList<String> ids = getCountryIds();
        ids.add(0, first);
        return ids;
    }

    public static ArrayList<String> getCountryNames(String first) {
        ArrayList<String> names = getCountryNames();
        names.add(0, first);
        return names;
    }
}
