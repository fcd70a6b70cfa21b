/*
 * The stand-in game server's pages for markets: the product market with buying, and the job market.
 */
package gameserver;

final class MarketPages {

    private final GameServer server;

    MarketPages(GameServer server) {
        this.server = server;
    }
}
