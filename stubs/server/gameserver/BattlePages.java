/*
 * The stand-in game server's pages for battles: the battle list, the battle page, fighting, food,
 * gifts, the medkit and the score.
 *
 * A battle is fought in a region: the region's country defends it against an attacking country,
 * except in a resistance war, where the region's own country attacks the occupier that defends
 * it. Only the current round is kept (its id, each side's damage, its end time) with the wins of
 * each side so far; a round whose time has run out, or a frozen battle, is closed. A player fights
 * while located in either side's country: a citizen of one side for that side, anyone else for
 * either. Each hit spends 10 health and one weapon of the chosen quality, if any is left.
 */
package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps six seeded battles in a list and registers seven page handlers on the server; each handler
 * reads the request's parameters and player and replies with an HTML fragment, a framed page or
 * JSON. A battle holds only its current round, whose id is the battle id times 100 plus the round
 * number. For example, battle 2 with one win so far is round 202. A round's end time is fixed when
 * the battle is built and the round number is final, so a round never advances: once its minutes
 * run out it stays closed. Battle 3 starts closed, with 0 minutes. Fighting adds damage to the
 * listed battle and changes the request's player in place, so later list, battle and score replies
 * show the new damage.
 */
final class BattlePages {

    static final int PAGE_SIZE = 3;
    static final int HEALTH_PER_HIT = 10;
    static final int BERSERK_HITS = 5;
    static final String FROZEN = "This battle has been frozen by the administration.";

    final class Battle {
        final int id;
        final World.Region region;
        final World.Country defender;
        final World.Country attacker;
        final double subsidy;
        final long pastDamage;
        final int round;
        final int defenderWins;
        final int attackerWins;
        final long roundEnd;
        long defenderDamage;
        long attackerDamage;
        boolean frozen;

        Battle(int id, int region, int defender, int attacker, double subsidy, long pastDamage, int defenderWins,
               int attackerWins, int minutesLeft) {
            this.id = id;
            this.region = server.world.region(region);
            this.defender = server.world.country(defender);
            this.attacker = server.world.country(attacker);
            this.subsidy = subsidy;
            this.pastDamage = pastDamage;
            this.defenderWins = defenderWins;
            this.attackerWins = attackerWins;
            this.round = defenderWins + attackerWins + 1;
            this.roundEnd = System.currentTimeMillis() + minutesLeft * 60000L;
        }

        int roundId() {
            return id * 100 + round;
        }

        boolean resistanceWar() {
            return region.country == attacker;
        }

        long remainingSeconds() {
            return Math.max(0, (roundEnd - System.currentTimeMillis()) / 1000);
        }

        boolean open() {
            return !frozen && remainingSeconds() > 0;
        }

        long totalDamage() {
            return pastDamage + defenderDamage + attackerDamage;
        }

        double defenderShare() {
            long sum = defenderDamage + attackerDamage;
            return sum == 0 ? 50 : 100.0 * defenderDamage / sum;
        }

        /** The side the player fights for when asking for "defender", "attacker" or "side" (own). */
        String side(World.Player player, String asked) {
            String own = player.countryId == defender.id ? "defender" : player.countryId == attacker.id ? "attacker" : null;
            if (own != null) {
                return asked.equals("side") || asked.equals(own) ? own : null;
            }
            return asked.equals("defender") || asked.equals("attacker") ? asked : null;
        }

        boolean reachable(World.Player player) {
            int here = player.location.country.id;
            return here == defender.id || here == attacker.id;
        }
    }

    private final GameServer server;
    private final List<Battle> battles = new ArrayList<Battle>();

    BattlePages(GameServer server) {
        this.server = server;
        // id, region, defender, attacker, subsidy, past damage, wins of each side, minutes left
        Battle mazovia = new Battle(1, 1, 1, 2, 0, 400000, 1, 1, 95);
        mazovia.defenderDamage = 3000;
        mazovia.attackerDamage = 1000;
        battles.add(mazovia);
        Battle bavaria = new Battle(2, 3, 2, 1, 0.05, 900000, 1, 0, 40);
        bavaria.defenderDamage = 2000;
        bavaria.attackerDamage = 2000;
        battles.add(bavaria);
        battles.add(new Battle(3, 7, 4, 1, 0.02, 200000, 2, 2, 0));
        Battle tuscany = new Battle(4, 9, 5, 1, 0, 100000, 0, 1, 30);
        tuscany.frozen = true;
        battles.add(tuscany);
        // a resistance war: France fights to free Provence from Spain
        battles.add(new Battle(5, 6, 4, 3, 0.01, 50000, 0, 0, 120));
        battles.add(new Battle(6, 11, 6, 5, 0, 300000, 3, 1, 10));

        server.page("battles.html", true, this::list);
        server.page("battle.html", true, this::battle);
        server.page("fight.html", true, this::fight);
        server.page("eat.html", true, request -> use(request, true));
        server.page("gift.html", true, request -> use(request, false));
        server.page("medkit.html", true, this::medkit);
        server.page("battleScore.html", false, this::score);
    }

    private Battle battle(int id) {
        for (Battle battle : battles) {
            if (battle.id == id) {
                return battle;
            }
        }
        return null;
    }

    private Battle round(int roundId) {
        for (Battle battle : battles) {
            if (battle.roundId() == roundId) {
                return battle;
            }
        }
        return null;
    }

    static String number(double value) {
        return value == Math.floor(value) ? Long.toString((long) value) : Double.toString(value);
    }

    private static String flag(String size, World.Country country) {
        return "<div class=\"" + size + " " + country.name + "\"></div>";
    }

    // ---- the list

    private GameServer.Reply list(GameServer.Request request) {
        int country = request.intParam("countryId", -1);
        String sorting = request.param("sorting");
        boolean subsidizedOnly = request.param("substidedOnly").equals("true");
        int page = Math.max(1, request.intParam("page", 1));
        List<Battle> found = new ArrayList<Battle>();
        for (Battle battle : battles) {
            if ((country == -1 || battle.defender.id == country || battle.attacker.id == country)
                    && (!subsidizedOnly || battle.subsidy > 0)) {
                found.add(battle);
            }
        }
        if (sorting.equals("BY_START_TIME")) {
            found.sort(Comparator.comparingInt((Battle battle) -> -battle.id));
        } else if (sorting.equals("BY_SUBSTIDY_SIZE")) {
            found.sort(Comparator.comparingDouble((Battle battle) -> -battle.subsidy));
        } else {
            found.sort(Comparator.comparingLong((Battle battle) -> -battle.totalDamage()));
        }
        StringBuilder rows = new StringBuilder("<tr><th>Battle</th><th>Defenders</th><th>Subsidy</th></tr>");
        List<Battle> shown = found.subList(Math.min((page - 1) * PAGE_SIZE, found.size()),
                Math.min(page * PAGE_SIZE, found.size()));
        if (shown.isEmpty()) {
            rows.append("<tr><td colspan=\"3\">No battles</td></tr>");
        }
        for (Battle battle : shown) {
            rows.append("<tr><td>").append(flag("flags-medium", battle.defender))
                    .append("<a href=\"battle.html?id=").append(battle.id).append("\">").append(battle.region.name)
                    .append("</a>").append(flag("flags-medium", battle.attacker));
            if (battle.resistanceWar()) {
                rows.append("<b>Resistance war</b>");
            }
            long left = battle.remainingSeconds();
            if (battle.frozen) {
                rows.append("<div>").append(FROZEN).append("</div>");
            } else {
                rows.append("<span id=\"c").append(battle.id).append("\"></span><script>var d = new Date();")
                        .append(" d.setHours(d.getHours() + ").append(left / 3600).append(");")
                        .append(" d.setMinutes(d.getMinutes() + ").append(left / 60 % 60).append(");")
                        .append(" d.setSeconds(d.getSeconds() + ").append(left % 60).append(");")
                        .append(" $(\"#c").append(battle.id).append("\").countdown({until: d});</script>");
            }
            rows.append(String.format(Locale.US, "</td><td><div class=\"ui-progressbar\"><div class=\"ui-progressbar-value\""
                    + " style=\"width: %.2f%%\"></div></div></td><td>%s (%d damage)</td></tr>",
                    battle.defenderShare(), number(battle.subsidy), battle.totalDamage()));
        }
        String next = "battles.html?countryId=" + country + "&sorting=" + sorting + "&_substidedOnly=on"
                + (subsidizedOnly ? "&substidedOnly=true" : "") + "&page=" + (page + 1);
        return GameServer.frame(request, "<table id=\"battlesTable\"><tbody>" + rows + "</tbody></table>"
                + GameServer.nextLink(next, found.size() > page * PAGE_SIZE));
    }

    // ---- the battle page

    private GameServer.Reply battle(GameServer.Request request) {
        Battle battle = battle(request.intParam("id", 0));
        if (battle == null) {
            return GameServer.notFound("No such battle");
        }
        World.Player player = request.player;
        StringBuilder page = new StringBuilder("<div id=\"battle\"><div id=\"mainFight\">");
        page.append("<a class=\"fightFont\" href=\"region.html?id=").append(battle.region.id).append("\">")
                .append(battle.region.name).append("</a><div class=\"fightFont\">")
                .append(battle.resistanceWar() ? "Resistance war of " + battle.attacker.name + " against " + battle.defender.name
                        : battle.attacker.name + " attacks " + battle.defender.name)
                .append("</div><span class=\"fightFont\">Round ").append(battle.round).append("</span></div>");
        page.append("<div class=\"row\"><div class=\"small-1\">").append(flag("fightFlag flags-big", battle.defender))
                .append("<div class=\"fightRounds\">").append(balls("blue", battle.defenderWins)).append("</div></div>")
                .append("<div class=\"small-10\"><span id=\"defenderScore\">").append(battle.defenderDamage)
                .append("</span> : <span id=\"attackerScore\">").append(battle.attackerDamage).append("</span></div>")
                .append("<div class=\"small-1\">").append(flag("fightFlag flags-big", battle.attacker))
                .append("<div class=\"fightRounds\">").append(balls("red", battle.attackerWins)).append("</div></div></div>");
        page.append("<div class=\"fightContainer\"><div>Health: <span id=\"actualHealth\">").append(number(player.health))
                .append("</span> Food limit: <span id=\"foodLimit2\">").append(player.foodLimit)
                .append("</span> Gift limit: <span id=\"giftLimit2\">").append(player.giftLimit)
                .append("</span> Your damage: <span id=\"topPlayerHit\">").append(player.damage).append("</span>");
        if (player.medkits > 0) {
            page.append("<button id=\"medkitButton\">Use medkit (").append(player.medkits).append(")</button>");
        }
        page.append("</div><div id=\"battleSelectable\">");
        for (int q = 1; q <= 5; q++) {
            page.append("<div id=\"sfoodQ").append(q).append("\">Q").append(q).append(" ").append(player.food[q - 1])
                    .append("</div><div id=\"sgiftQ").append(q).append("\">Q").append(q).append(" ").append(player.gifts[q - 1])
                    .append("</div>Q").append(q).append(" weapons: <span id=\"Q").append(q).append("WeaponStock\">")
                    .append(player.weapons[q - 1]).append("</span>");
        }
        page.append("<input type=\"hidden\" id=\"battleRoundId\" value=\"").append(battle.roundId()).append("\"></div><div>");
        if (!battle.open()) {
            page.append(battle.frozen ? FROZEN : "This round has ended. The next round starts soon.");
        } else if (!battle.reachable(player)) {
            page.append("To fight in this battle you must be in ").append(battle.defender.name).append(" or ")
                    .append(battle.attacker.name).append(".<form action=\"travel.html\" method=\"post\">")
                    .append("<input type=\"hidden\" name=\"countryId\" value=\"").append(battle.defender.id)
                    .append("\"><input type=\"submit\" value=\"Travel\"></form>");
        } else if (battle.side(player, "side") != null) {
            page.append(flag("fightFlag flags-medium", server.world.country(player.countryId)))
                    .append(buttons("side", ""));
        } else {
            page.append(buttons("defender", " for defenders")).append(buttons("attacker", " for attackers"));
        }
        return GameServer.frame(request, page.append("</div></div></div>").toString());
    }

    private static String balls(String color, int wins) {
        StringBuilder balls = new StringBuilder();
        for (int i = 0; i < wins; i++) {
            balls.append("<img src=\"//cdn.e-sim.org/img/").append(color).append("_ball.png\">");
        }
        return balls.toString();
    }

    private static String buttons(String side, String label) {
        return "<button class=\"fightButton\" name=\"" + side + "\" value=\"undefined\">Fight" + label + "</button>"
                + "<button class=\"fightButton\" name=\"" + side + "\" value=\"Berserk\">Berserk" + label + "</button>";
    }

    // ---- fighting, food, gifts and medkits

    private GameServer.Reply fight(GameServer.Request request) {
        World.Player player = request.player;
        Battle battle = round(request.intParam("battleRoundId", 0));
        int hits = request.param("value").equals("Berserk") ? BERSERK_HITS : 1;
        String side = battle == null ? null : battle.side(player, request.param("side"));
        String error = null;
        if (battle == null || !battle.open()) {
            error = "This round is not open for fighting";
        } else if (!battle.reachable(player)) {
            error = "You can't fight in this battle from your current location";
        } else if (side == null) {
            error = "You can't fight for this side";
        } else if (player.health < HEALTH_PER_HIT * hits) {
            error = "You don't have enough health to fight";
        }
        if (error != null) {
            return GameServer.html("<div class=\"testDivred\">" + error + "</div>");
        }
        int quality = request.intParam("weaponQuality", 0);
        long damage = 0;
        for (int i = 0; i < hits; i++) {
            boolean armed = quality >= 1 && quality <= 5 && player.weapons[quality - 1] > 0;
            if (armed) {
                player.weapons[quality - 1]--;
            }
            damage += player.strength * (100 + (armed ? 20 * quality : 0)) / 100;
        }
        player.health -= HEALTH_PER_HIT * hits;
        player.damage += damage;
        if (side.equals("defender")) {
            battle.defenderDamage += damage;
        } else {
            battle.attackerDamage += damage;
        }
        StringBuilder script = new StringBuilder("<script>");
        for (int q = 1; q <= 5; q++) {
            script.append("$(\"#Q").append(q).append("WeaponStock\").text(\"").append(player.weapons[q - 1]).append("\");");
        }
        return GameServer.html(script + "</script><div id=\"healthUpdate\">" + number(player.health)
                + "</div><div id=\"DamageDone\">You have done " + damage + " damage</div>");
    }

    /** Eats food or uses a gift of the posted quality, within the stock and the day's limit. */
    private GameServer.Reply use(GameServer.Request request, boolean food) {
        World.Player player = request.player;
        int quality = request.intParam("quality", 0);
        int[] stock = food ? player.food : player.gifts;
        String error = "";
        if (quality < 1 || quality > 5 || stock[quality - 1] == 0) {
            error = food ? "You have no food of this quality" : "You have no gifts of this quality";
        } else if ((food ? player.foodLimit : player.giftLimit) == 0) {
            error = food ? "You have reached your food limit" : "You have reached your gift limit";
        } else {
            stock[quality - 1]--;
            if (food) {
                player.foodLimit--;
            } else {
                player.giftLimit--;
            }
            player.health = Math.min(100, player.health + 10 * quality);
        }
        StringBuilder json = new StringBuilder("{\"error\": \"" + error + "\", \"wellness\": \"" + number(player.health)
                + "\", \"foodLimit\": " + player.foodLimit + ", \"giftLimit\": " + player.giftLimit);
        for (int q = 1; q <= 5; q++) {
            json.append(", \"q").append(q).append("FoodStorage\": ").append(player.food[q - 1])
                    .append(", \"q").append(q).append("GiftStorage\": ").append(player.gifts[q - 1]);
        }
        return GameServer.json(json.append("}").toString());
    }

    private GameServer.Reply medkit(GameServer.Request request) {
        World.Player player = request.player;
        String message = "You have no medkits";
        if (player.medkits > 0) {
            player.medkits--;
            player.health = 100;
            message = "You have used a medkit. Your health is 100 now.";
        }
        return GameServer.frame(request, "<div id=\"citizenMessage\"><div>" + message + "</div></div>");
    }

    // ---- the score of the round

    private GameServer.Reply score(GameServer.Request request) {
        Battle battle = round(request.intParam("id", 0));
        if (battle == null) {
            return GameServer.notFound("No such round");
        }
        if (!battle.open()) {
            return GameServer.json("{\"open\": false}");
        }
        World.Player player = server.world.player(request.intParam("at", 0));
        return GameServer.json(String.format(Locale.US, "{\"open\": true, \"percentAttackers\": %.2f,"
                + " \"remainingTimeInSeconds\": %d, \"defenderScore\": \"%d\", \"attackerScore\": \"%d\","
                + " \"totalPlayerDamage\": \"%d\"}", 100 - battle.defenderShare(), battle.remainingSeconds(),
                battle.defenderDamage, battle.attackerDamage, player == null ? 0 : player.damage));
    }
}
