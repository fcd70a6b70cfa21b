package com.norrovia.suna.model;

import com.norrovia.suna.util.ApiConfig;

/**
 * One shout of a shouts page. An announcement is highlighted in the list.
 */
public class Shout {

    private final String id;
    private final String avatarUrl;
    private final String author;
    private final String body;
    private final String time;
    private int voteCount;
    private final int replyCount;
    private final String tab;
    private boolean voted;
    private final boolean highlighted;

    /**
     * A shout that cannot be voted on any more counts as voted.
     */
    public Shout(String id, String avatarUrl, String author, String body, String time, int voteCount,
                 int replyCount, String tab, boolean cannotVote, boolean highlighted) {
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.author = author;
        this.body = body;
        this.time = time;
        this.voteCount = voteCount;
        this.replyCount = replyCount;
        this.tab = tab;
        this.voted = cannotVote;
        this.highlighted = highlighted;
    }

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    public String getBody() {
        return body;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean hasVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void incrementVoteCount() {
        voteCount++;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * The address that votes for this shout, or takes the vote back when vote is false.
     */
    public String getVoteUrl(boolean vote) {
        return ApiConfig.baseUrl + "shoutVote.html?id=" + id + "&tab=" + tab + "&vote=" + vote;
    }
}
