/*
 * Holds one notification's time, type and message text as strings; they are set at construction
 * and only read after that.
 */
package com.norrovia.suna.models;

/**
 * One alert of the notifications page.
 */
public class Notification {

    private final String time;
    private final String type;
    private final String message;

    public Notification(String id, String time, String type, String message) {
        this.time = time;
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
