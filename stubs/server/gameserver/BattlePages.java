/*
 * The stand-in game server's pages for battles: the battle list, the battle page, fighting, food, gifts, the medkit and the score.
 */
package gameserver;

final class BattlePages {

    private final GameServer server;

    BattlePages(GameServer server) {
        this.server = server;
    }
}
