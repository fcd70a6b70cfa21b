/*
 * The stand-in game server's pages for community: shouts, votes, replies, messages, notifications, subscriptions and articles.
 */
package gameserver;

final class CommunityPages {

    private final GameServer server;

    CommunityPages(GameServer server) {
        this.server = server;
    }
}
