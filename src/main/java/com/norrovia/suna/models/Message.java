/*
 * Holds an inbox message's sender name, subject, short text and time as strings, which
 * MessageAdapter reads to fill one row. The short text keeps its HTML markup, and the adapter
 * renders it.
 */
package com.norrovia.suna.models;

/**
 * One message of the inbox. The short text is HTML.
 */
public class Message {

    private final String senderName;
    private final String subject;
    private final String shortText;
    private final String time;

    public Message(String senderName, String profilePicUrl, String subject, String shortText, String time, String id,
                   String linkToMessage, String linkToSender) {
        this.senderName = senderName;
        this.subject = subject;
        this.shortText = shortText;
        this.time = time;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSubject() {
        return subject;
    }

    public String getShortText() {
        return shortText;
    }

    public String getTime() {
        return time;
    }
}
