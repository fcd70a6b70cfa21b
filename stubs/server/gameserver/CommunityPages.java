/*
 * The stand-in game server's pages for community: shouts to a country, a military unit and friends
 * with their votes and replies, the inbox, notifications, the articles of subscribed newspapers and
 * the article page. Its state is seeded here; a vote on a shout, counted once per player, is the
 * one form that changes it. Lists come in pages of PAGE rows with a "next" link.
 */
package gameserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seeds shouts, inbox messages, notifications, newspapers and articles for players 1 to 3 at
 * construction, then registers ten handlers, one of which serves a fixed bitmap that the shout,
 * inbox and subscription rows use as avatars. Ids are list positions plus one, which lets the
 * shout and article pages find an item by index. Each list walks its source backwards so the
 * newest rows come first, keeps the rows meant for the requesting player, and cuts a page of five
 * with slice, showing a next link only while more rows remain; for example, page 2 of player 1's
 * seven inbox messages shows the two oldest. Voting, which needs a POST, is the only handler that
 * changes state: the voter set refuses a second vote from the same player with status 422.
 */
final class CommunityPages {

    static final int PAGE = 5;
    static final String COUNTRY = "COUNTRY";
    static final String UNIT = "MILITARY_UNIT";
    static final String FRIENDS = "FRIENDS";

    static final class Shout {
        final int id;
        final World.Player author;
        /** COUNTRY to a country, MILITARY_UNIT to a unit, FRIENDS to the author's friends. */
        final String tab;
        final int target;
        final String time;
        final String body;
        final boolean announcement;
        final Set<Integer> voters = new HashSet<Integer>();
        final List<String[]> replies = new ArrayList<String[]>();

        Shout(int id, World.Player author, String tab, int target, String time, String body, boolean announcement) {
            this.id = id;
            this.author = author;
            this.tab = tab;
            this.target = target;
            this.time = time;
            this.body = body;
            this.announcement = announcement;
        }
    }

    static final class Message {
        final int id;
        final World.Player from;
        final World.Player to;
        final String subject;
        final String text;
        final String time;

        Message(int id, World.Player from, World.Player to, String subject, String text, String time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.text = text;
            this.time = time;
        }
    }

    /** A notification: its type is the filter value, its title the text the list shows. */
    static final class Alert {
        final int id;
        final World.Player to;
        final String type;
        final String title;
        final String text;
        final String time;

        Alert(int id, World.Player to, String type, String title, String text, String time) {
            this.id = id;
            this.to = to;
            this.type = type;
            this.title = title;
            this.text = text;
            this.time = time;
        }
    }

    static final class Newspaper {
        final int id;
        final String name;
        final World.Player owner;
        final Set<Integer> subscribers = new HashSet<Integer>();

        Newspaper(int id, String name, World.Player owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    static final class Article {
        final int id;
        final Newspaper paper;
        final String title;
        final String date;
        final String body;
        final int votes;

        Article(int id, Newspaper paper, String title, String date, String body, int votes) {
            this.id = id;
            this.paper = paper;
            this.title = title;
            this.date = date;
            this.body = body;
            this.votes = votes;
        }
    }

    private final GameServer server;
    final List<Shout> shouts = new ArrayList<Shout>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Alert> alerts = new ArrayList<Alert>();
    final List<Newspaper> newspapers = new ArrayList<Newspaper>();
    final List<Article> articles = new ArrayList<Article>();

    CommunityPages(GameServer server) {
        this.server = server;
        seed(server.world);
        server.page("avatar.bmp", false, request -> new GameServer.Reply(200, "image/bmp", AVATAR));
        server.page("shouts.html", true, this::countryShouts);
        server.page("militaryUnitShouts.html", true, this::unitShouts);
        server.page("friendShouts.html", true, this::friendShouts);
        server.page("shoutVote.html", true, this::vote);
        server.page("shoutReplies.html", true, this::replies);
        server.page("inboxMessages.html", true, this::inbox);
        server.page("notifications.html", true, this::notifications);
        server.page("subs.html", true, this::subscriptions);
        server.page("article.html", true, this::article);
    }

    private void seed(World world) {
        World.Player alice = world.player(1);
        World.Player bob = world.player(2);
        World.Player carol = world.player(3);
        shout(alice, COUNTRY, 1, "3 days ago", "Welcome to Poland, new citizens!", false, 2, 3);
        shout(carol, COUNTRY, 1, "3 days ago", "Mazovia needs <b>builders</b>.", false, 1);
        shout(alice, COUNTRY, 1, "2 days ago", "Training <em>every</em> day pays off.", false);
        shout(carol, COUNTRY, 1, "2 days ago", "Who sells Q5 food?", false, 1);
        shout(alice, COUNTRY, 1, "1 day ago", "<blockquote>Strength is honour</blockquote>Agreed.", false, 3);
        shout(carol, COUNTRY, 1, "5 hours ago", "Join the <b>Mazovian</b> <span style=\"color:red\">guard</span>"
                + " <a href=\"profile.html?id=3\">here</a><script>steal()</script>", false, 2);
        shout(alice, COUNTRY, 1, "2 hours ago", "Elections for <b>congress</b> on Sunday.<br>Vote!", true, 2, 3);
        shout(bob, COUNTRY, 2, "4 hours ago", "Guten Tag from Bavaria.", false, 1);
        shout(bob, UNIT, 1, "6 hours ago", "Unit order: fight in Mazovia.", false, 1);
        shout(alice, UNIT, 1, "1 hour ago", "Supplies are in the unit storage.", false, 2);
        shout(bob, FRIENDS, 2, "1 hour ago", "Thanks for the gifts, friend!", false);
        shout(carol, FRIENDS, 3, "30 minutes ago", "Nobody reads this one.", false);
        shouts.get(6).replies.add(new String[] {"Bob", "Good luck, Alice."});
        shouts.get(6).replies.add(new String[] {"Carol", "I will vote."});
        shouts.get(10).replies.add(new String[] {"Alice", "You are welcome."});

        String[][] inbox = {
            {"2", "Training", "Do you train <b>today</b>?", "2 days ago"},
            {"3", "Mazovia", "Is it safe to move there?", "2 days ago"},
            {"2", "Battle", "Fight for <em>Germany</em> tomorrow.", "1 day ago"},
            {"3", "Food", "I can sell Q5 food.", "20 hours ago"},
            {"2", "Unit", "Supplies are in the storage.", "10 hours ago"},
            {"3", "Newspaper", "I liked your article.", "5 hours ago"},
            {"2", "Gifts", "Thanks for the gifts!", "1 hour ago"},
        };
        for (String[] m : inbox) {
            messages.add(new Message(messages.size() + 1, world.player(Integer.parseInt(m[0])), alice, m[1], m[2], m[3]));
        }
        messages.add(new Message(messages.size() + 1, alice, bob, "Hello", "Welcome to the unit.", "1 day ago"));

        String[][] alertsOfAlice = {
            {"CITIZEN_PROGRESS", "Citizen progress", "You reached level 5.", "3 days ago"},
            {"MEDAL_RECEIVED", "Medal", "You received the Hard Worker medal.", "3 days ago"},
            {"MILITARY_UNIT", "Military unit", "Bob joined your military unit.", "2 days ago"},
            {"DONATION", "Donation", "Bob donated 5 gifts to you.", "2 days ago"},
            {"MEDAL_RECEIVED", "Medal", "You received the Super Soldier medal.", "1 day ago"},
            {"CITIZEN_PROGRESS", "Citizen progress", "You reached level 6.", "1 day ago"},
            {"MILITARY_UNIT", "Military unit", "New unit order: fight in Mazovia.", "6 hours ago"},
            {"MEDAL_RECEIVED", "Medal", "You received the Congress Member medal.", "2 hours ago"},
        };
        for (String[] a : alertsOfAlice) {
            alerts.add(new Alert(alerts.size() + 1, alice, a[0], a[1], a[2], a[3]));
        }
        alerts.add(new Alert(alerts.size() + 1, bob, "DONATION", "Donation", "Alice thanked you.", "1 hour ago"));

        Newspaper times = newspaper(alice, "Polish Times", 1, 2);
        Newspaper daily = newspaper(bob, "Berlin Daily", 1);
        newspaper(carol, "French Voice", 2);
        article(times, "Welcome to Poland", "6 days ago", 14);
        article(daily, "Bavarian harvest", "5 days ago", 3);
        article(times, "How to train", "4 days ago", 9);
        article(daily, "Unit report", "3 days ago", 5);
        article(times, "Congress elections", "2 days ago", 21);
        article(daily, "Market prices", "1 day ago", 2);
        article(times, "Mazovia news", "3 hours ago", 7);
    }

    private void shout(World.Player author, String tab, int target, String time, String body, boolean announcement,
                       Integer... voters) {
        Shout shout = new Shout(shouts.size() + 1, author, tab, target, time, body, announcement);
        for (Integer voter : voters) {
            shout.voters.add(voter);
        }
        shouts.add(shout);
    }

    private Newspaper newspaper(World.Player owner, String name, Integer... subscribers) {
        Newspaper paper = new Newspaper(newspapers.size() + 1, name, owner);
        for (Integer subscriber : subscribers) {
            paper.subscribers.add(subscriber);
        }
        newspapers.add(paper);
        return paper;
    }

    private void article(Newspaper paper, String title, String date, int votes) {
        int id = articles.size() + 1;
        String body = "<p>" + GameServer.esc(title) + ", written by " + profileLink(paper.owner) + ".</p>"
                + (id > 1 ? "<p>Read also <a href=\"article.html?id=" + (id - 1) + "\">the earlier article</a>.</p>" : "");
        articles.add(new Article(id, paper, title, date, body, votes));
    }

    // ---- shouts

    private GameServer.Reply countryShouts(GameServer.Request request) {
        int country = request.intParam("country", request.player.countryId);
        return shoutList(request, COUNTRY, country, "shouts.html?country=" + country + "&");
    }

    private GameServer.Reply unitShouts(GameServer.Request request) {
        return shoutList(request, UNIT, request.player.militaryUnitId, "militaryUnitShouts.html?");
    }

    private GameServer.Reply friendShouts(GameServer.Request request) {
        return shoutList(request, FRIENDS, 0, "friendShouts.html?");
    }

    /** The shouts of one source, newest first, a page at a time. */
    private GameServer.Reply shoutList(GameServer.Request request, String tab, int target, String pageHref) {
        World.Player player = request.player;
        List<Shout> found = new ArrayList<Shout>();
        for (int i = shouts.size() - 1; i >= 0; i--) {
            Shout shout = shouts.get(i);
            boolean seen = tab.equals(FRIENDS)
                    ? shout.author == player || player.friends.contains(shout.author.id)
                    : shout.target == target && target > 0;
            if (shout.tab.equals(tab) && seen) {
                found.add(shout);
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        StringBuilder html = new StringBuilder("<ul id=\"shouts\">");
        for (Shout shout : slice(found, page)) {
            String id = String.valueOf(shout.id);
            html.append("<li class=\"shoutContainer\"><img class=\"shoutImage\" src=\"")
                    .append(avatar(request, shout.author)).append("\">")
                    .append("<div class=\"").append(shout.announcement ? "shoutModerator" : "shout2").append("\">")
                    .append("<div>").append(shout.body).append("</div>")
                    .append("<div class=\"shoutAuthor\">").append(profileLink(shout.author))
                    .append(" <b>").append(shout.time).append("</b></div></div>")
                    .append("<div class=\"shoutStats\"><span id=\"totalVotes").append(id).append("\">")
                    .append(shout.voters.size()).append("</span> votes <span id=\"totalReplies").append(id)
                    .append("\">").append(shout.replies.size()).append("</span> replies ");
            if (!shout.voters.contains(player.id)) {
                html.append("<a class=\"voteLink\" href=\"#\">Vote</a> ");
            }
            html.append("<a class=\"showShoutDetails\" href=\"#\" shoutid=\"").append(id).append("\" shouttab=\"")
                    .append(shout.tab).append("\">Replies</a></div></li>");
        }
        html.append("</ul>").append(GameServer.nextLink(pageHref + "page=" + (page + 1), found.size() > page * PAGE));
        return GameServer.frame(request, html.toString());
    }

    /** Votes for a shout; a player's second vote is refused. */
    private GameServer.Reply vote(GameServer.Request request) {
        Shout shout = shout(request);
        if (!request.isPost() || shout == null) {
            return GameServer.notFound("No such shout");
        }
        if (!shout.voters.add(request.player.id)) {
            return new GameServer.Reply(422, "application/json", "{\"error\": \"You have already voted this shout\"}");
        }
        return GameServer.json("{\"votes\": " + shout.voters.size() + "}");
    }

    private GameServer.Reply replies(GameServer.Request request) {
        Shout shout = shout(request);
        if (shout == null) {
            return GameServer.notFound("No such shout");
        }
        StringBuilder html = new StringBuilder("<div id=\"shoutReplies\">");
        for (String[] reply : shout.replies) {
            html.append("<div class=\"shoutReply\"><a class=\"replyAuthor\" href=\"profile.html?id=")
                    .append(server.world.playerNamed(reply[0]).id).append("\">").append(reply[0])
                    .append("</a><div class=\"replyBody\">").append(GameServer.esc(reply[1])).append("</div></div>");
        }
        return GameServer.frame(request, html.append("</div>").toString());
    }

    private Shout shout(GameServer.Request request) {
        int id = request.intParam("id", 0);
        return id >= 1 && id <= shouts.size() ? shouts.get(id - 1) : null;
    }

    // ---- inbox and notifications

    /** The inbox, newest first, between a header row and a footer row; an empty one says so in its last row. */
    private GameServer.Reply inbox(GameServer.Request request) {
        List<Message> found = new ArrayList<Message>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).to == request.player) {
                found.add(messages.get(i));
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        StringBuilder html = new StringBuilder("<table id=\"inboxTable\"><tr><th>Author</th><th>Message</th><th>Date</th></tr>");
        for (Message m : slice(found, page)) {
            String conversation = "conversation.html?id=" + m.id;
            html.append("<tr><td><div><a href=\"").append(conversation).append("\">#").append(m.id).append("</a>")
                    .append(profileLink(m.from)).append("<br><br><img src=\"").append(avatar(request, m.from))
                    .append("\"></div></td><td><b><div>").append(GameServer.esc(m.subject)).append("</div></b><br><br><div>")
                    .append(m.text).append("</div><br><a href=\"").append(conversation).append("\">Read</a><a href=\"profile.html?id=")
                    .append(m.from.id).append("\">Reply</a></td><td>").append(m.time).append("</td></tr>");
        }
        html.append(found.isEmpty() ? "<tr><td colspan=\"3\">No messages</td></tr>"
                : "<tr><td colspan=\"3\"><input type=\"submit\" value=\"Delete\"></td></tr>");
        html.append("</table>").append(GameServer.nextLink("inboxMessages.html?page=" + (page + 1), found.size() > page * PAGE));
        return GameServer.frame(request, html.toString());
    }

    /** The player's notifications, newest first, of one type or of all when the filter is empty. */
    private GameServer.Reply notifications(GameServer.Request request) {
        String filter = request.param("filter");
        List<Alert> found = new ArrayList<Alert>();
        for (int i = alerts.size() - 1; i >= 0; i--) {
            Alert alert = alerts.get(i);
            if (alert.to == request.player && (filter.isEmpty() || filter.equals(alert.type))) {
                found.add(alert);
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        StringBuilder html = new StringBuilder("<table class=\"dataTable\"><tr><th>Date</th><th>Type</th><th>Message</th><th></th></tr>");
        for (Alert alert : slice(found, page)) {
            html.append("<tr><td>").append(alert.time).append("</td><td>").append(alert.title).append("</td><td>")
                    .append(GameServer.esc(alert.text)).append("</td><td><input type=\"checkbox\" name=\"id\" value=\"")
                    .append(alert.id).append("\"></td></tr>");
        }
        html.append("<tr><td colspan=\"4\"><input type=\"submit\" value=\"Delete selected\"></td></tr></table>")
                .append(GameServer.nextLink("notifications.html?filter=" + filter + "&page=" + (page + 1), found.size() > page * PAGE));
        return GameServer.frame(request, html.toString());
    }

    // ---- subscriptions and articles

    /** The articles of the newspapers the player subscribes to, newest first. */
    private GameServer.Reply subscriptions(GameServer.Request request) {
        List<Article> found = new ArrayList<Article>();
        int papers = 0;
        for (Newspaper paper : newspapers) {
            papers += paper.subscribers.contains(request.player.id) ? 1 : 0;
        }
        for (int i = articles.size() - 1; i >= 0; i--) {
            if (articles.get(i).paper.subscribers.contains(request.player.id)) {
                found.add(articles.get(i));
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        StringBuilder html = new StringBuilder("<table class=\"dataTable\"><tr><th>Articles of subscribed newspapers</th></tr>");
        for (Article article : slice(found, page)) {
            html.append("<tr><td><div class=\"bigArticleTab\">").append(article.votes)
                    .append("</div><div><a class=\"articleTitle\" href=\"article.html?id=").append(article.id).append("\">")
                    .append(GameServer.esc(article.title)).append("</a><br>").append(article.date)
                    .append("</div><div><div><a href=\"newspaper.html?id=").append(article.paper.id).append("\">")
                    .append(GameServer.esc(article.paper.name)).append("</a></div><img class=\"shoutImage\" src=\"")
                    .append(avatar(request, article.paper.owner)).append("\"></div></td></tr>");
        }
        html.append("<tr><td>Subscribed newspapers: ").append(papers).append("</td></tr></table>")
                .append(GameServer.nextLink("subs.html?page=" + (page + 1), found.size() > page * PAGE));
        return GameServer.frame(request, html.toString());
    }

    /**
     * An article inside the game's page: the side columns, the newspaper's menu, the chat and share
     * boxes around #articleContainer, whose eleventh child holds the text.
     */
    private GameServer.Reply article(GameServer.Request request) {
        int id = request.intParam("id", 0);
        if (id < 1 || id > articles.size()) {
            return GameServer.notFound("No such article");
        }
        Article article = articles.get(id - 1);
        String paper = "<a href=\"newspaper.html?id=" + article.paper.id + "\">" + GameServer.esc(article.paper.name) + "</a>";
        return GameServer.frame(request, "<div class=\"columns\">Menu</div>"
                + "<div id=\"container\" class=\"foundation-style row lightback2 foundation-radius transparentBgDark predefinedSet\">"
                + "<h1>Newspaper</h1><div class=\"testDivblue\">" + paper + " | Subscribe</div>"
                + "<div id=\"articleContainer\"><div>" + paper + "</div><h2>" + GameServer.esc(article.title) + "</h2>"
                + "<div>" + article.date + "</div><div>Votes: " + article.votes + "</div><br><hr>"
                + "<div class=\"foundation-style\">" + profileLink(article.paper.owner) + "</div><br><hr><br>"
                + "<div style=\"padding: 8px;\">" + article.body + "<div class=\"fbShare\">Share</div></div></div></div>"
                + "<div id=\"share-wrapper\">Share</div><div id=\"lastChatMsg\">Chat</div><div id=\"minimalChatpanel\"></div>");
    }

    // ---- helpers

    private static <T> List<T> slice(List<T> rows, int page) {
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static String profileLink(World.Player player) {
        return "<a href=\"profile.html?id=" + player.id + "\">" + GameServer.esc(player.name) + "</a>";
    }

    /** Avatars come from this server, as a 1x1 grey bitmap. */
    private String avatar(GameServer.Request request, World.Player player) {
        return "http://localhost:" + server.getPort() + "/" + request.server + "/avatar.bmp?id=" + player.id;
    }

    private static final String AVATAR = bitmap(66, 77, 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0,
            0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0, 19, 11, 0, 0, 19, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 96, 96, 96, 0);

    private static String bitmap(int... bytes) {
        StringBuilder text = new StringBuilder();
        for (int b : bytes) {
            text.append((char) b);
        }
        return text.toString();
    }
}
