/*
 * The stand-in game server's pages for player: training and travel.
 */
package gameserver;

final class PlayerPages {

    private final GameServer server;

    PlayerPages(GameServer server) {
        this.server = server;
    }
}
