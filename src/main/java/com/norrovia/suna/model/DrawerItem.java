package com.norrovia.suna.model;

/**
 * One entry of a navigation drawer.
 */
public class DrawerItem {

    private final String title;

    public DrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
