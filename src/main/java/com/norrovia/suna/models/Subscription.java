package com.norrovia.suna.models;

import com.norrovia.suna.util.AppUtils;

/**
 * One article of the subscriptions page. Its tab shows the article's votes, its snippet the date
 * it was posted, and its author link the newspaper.
 */
public class Subscription {

    private final String votes;
    private final String articleUrl;
    private final String title;
    private final String date;
    private final String newspaper;

    public Subscription(String votes, String articleUrl, String title, String date, String newspaperUrl,
                        String newspaper, String imageUrl) {
        this.votes = votes;
        this.articleUrl = articleUrl;
        this.title = title;
        this.date = date;
        this.newspaper = newspaper;
    }

    public String getVotes() {
        return votes;
    }

    public String getTitle() {
        return title;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getDate() {
        return date;
    }

    public String getArticleId() {
        return AppUtils.extractId(articleUrl);
    }
}
