/*
 * The stand-in game server's pages for player: training and travel.
 *
 * train.html: GET shows the training stats, with the Train button while today's training is
 * open; POST trains once a day (strength rises, the page shows the gain) and answers the red
 * error after that. A day lasts as long as the stand-in runs.
 * travel.html: GET shows the sidebar stats with the current location and the travel form; POST
 * (countryId, regionId, ticketQuality) spends a ticket of that quality and moves the player, or
 * answers the form again with the red error. regions.html: POST countryId answers
 * [[id, name], ...].
 */
package gameserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

final class PlayerPages {

    /** Strength one training adds. */
    static final int STRENGTH_PER_TRAINING = 5;

    private final GameServer server;
    /** Strength gained by today's training, by player id. */
    private final Map<Integer, Integer> gainedToday = new HashMap<Integer, Integer>();
    /** What a ticket costs on the market, in gold, by quality: index 0 is Q1. */
    private final double[] ticketPrices = {0.5, 1, 1.5, 2.25, 3};

    PlayerPages(GameServer server) {
        this.server = server;
        server.page("train.html", true, this::train);
        server.page("travel.html", true, this::travel);
        server.page("regions.html", true, this::regions);
    }

    // ---- training

    private GameServer.Reply train(GameServer.Request request) {
        World.Player player = request.player;
        String error = null;
        if (request.isPost()) {
            if (player.trainedToday) {
                error = "You have already trained today. Come back tomorrow.";
            } else {
                player.trainedToday = true;
                player.trainingSessions++;
                player.strength += STRENGTH_PER_TRAINING;
                gainedToday.put(player.id, STRENGTH_PER_TRAINING);
            }
        }
        // Each notice is followed by a spacer, so a second notice is the 4th child of the body.
        StringBuilder page = new StringBuilder();
        if (error != null) {
            page.append("<div class=\"testDivred\">").append(GameServer.esc(error)).append("</div><br>");
        }
        Integer gained = gainedToday.get(player.id);
        if (player.trainedToday && gained != null) {
            page.append("<div class=\"testDivblue\"><div><div><img src=\"img/train.png\" alt=\"\"></div><div>")
                    .append("<div>Today's training is done</div>")
                    .append("<div>Training sessions: ").append(player.trainingSessions).append("</div>")
                    .append("<div>Strength: ").append(player.strength).append("</div>")
                    .append("<div><b>+").append(gained).append("</b> strength gained</div>")
                    .append("</div></div></div><br>");
        }
        page.append("<div id=\"trainStats\">")
                .append(label("Training sessions", player.trainingSessions))
                .append(label("Strength", player.strength))
                .append(label("Military rank", GameServer.esc(player.rank)))
                .append(label("Total damage", player.damage))
                .append("</div>");
        if (!player.trainedToday) {
            page.append("<form action=\"train.html\" method=\"post\"><input type=\"submit\" value=\"Train\"></form>");
        }
        return GameServer.frame(request, page.toString());
    }

    private static String label(String name, Object value) {
        return "<div>" + name + ": <span class=\"statsLabel blueLabel\">" + value + "</span></div>";
    }

    // ---- travel

    private GameServer.Reply travel(GameServer.Request request) {
        World.Player player = request.player;
        if (!request.isPost()) {
            return travelPage(request, null);
        }
        World.Country country = server.world.country(request.intParam("countryId", 0));
        World.Region region = server.world.region(request.intParam("regionId", 0));
        int quality = request.intParam("ticketQuality", 0);
        if (country == null || region == null || region.country != country) {
            return travelPage(request, "Choose a region of the chosen country.");
        }
        if (quality < 1 || quality > 5 || player.tickets[quality - 1] <= 0) {
            return travelPage(request, "You have no ticket of quality " + quality + ".");
        }
        player.tickets[quality - 1]--;
        player.location = region;
        return GameServer.frame(request, stats(player) + "<div class=\"TravelBack\"><h2>You have arrived in "
                + GameServer.esc(region.name + ", " + country.name) + "</h2><a href=\"travel.html\">Travel again</a></div>");
    }

    /** The sidebar stats, then the travel form with the red error, if any. */
    private GameServer.Reply travelPage(GameServer.Request request, String error) {
        World.Player player = request.player;
        StringBuilder form = new StringBuilder("<div class=\"TravelBack\">");
        if (error != null) {
            form.append("<div class=\"testDivred\">").append(GameServer.esc(error)).append("</div>");
        }
        form.append("<form action=\"travel.html\" method=\"post\"><input type=\"hidden\" name=\"action\" value=\"travel\">")
                .append("<select id=\"citizenshipSelect\" name=\"countryId\">");
        for (World.Country country : server.world.countries) {
            form.append("<option value=\"").append(country.id).append('"')
                    .append(country.id == player.countryId ? " selected" : "").append('>')
                    .append(GameServer.esc(country.name)).append("</option>");
        }
        form.append("</select><select id=\"regionId\" name=\"regionId\">");
        for (World.Region region : server.world.country(player.countryId).regions) {
            form.append("<option value=\"").append(region.id).append("\">").append(GameServer.esc(region.name)).append("</option>");
        }
        form.append("</select><select id=\"ticketQuality\" name=\"ticketQuality\">");
        // Prices as the game prints them: a comma for the decimal point and no leading zero.
        DecimalFormatSymbols comma = new DecimalFormatSymbols();
        comma.setDecimalSeparator(',');
        DecimalFormat gold = new DecimalFormat("#.##", comma);
        for (int q = 1; q <= 5; q++) {
            form.append("<option value=\"").append(q).append("\">Q").append(q).append(" (")
                    .append(gold.format(ticketPrices[q - 1])).append(" Gold) - ")
                    .append(player.tickets[q - 1]).append(" in stock</option>");
        }
        form.append("</select><input type=\"submit\" value=\"Travel\"></form></div>");
        return GameServer.frame(request, stats(player) + form);
    }

    /**
     * The sidebar: the name, then one "label: <b>value</b><br>" line per stat, so the location's
     * b is the 20th child.
     */
    private String stats(World.Player player) {
        World.Country citizenship = server.world.country(player.countryId);
        World.Region location = player.location;
        return "<div id=\"stats\"><h4>" + GameServer.esc(player.name) + "</h4>"
                + stat("Citizenship", "<a href=\"country.html?id=" + citizenship.id + "\">" + GameServer.esc(citizenship.name) + "</a>")
                + stat("Health", player.health)
                + stat("Food limit", player.foodLimit)
                + stat("Gift limit", player.giftLimit)
                + stat("Strength", player.strength)
                + stat("Military rank", GameServer.esc(player.rank))
                + stat("Total damage", player.damage)
                + stat("Training sessions", player.trainingSessions)
                + stat("Medkits", player.medkits)
                + stat("Location", "<a href=\"region.html?id=" + location.id + "\">" + GameServer.esc(location.name)
                        + "</a>, <a href=\"country.html?id=" + location.country.id + "\">" + GameServer.esc(location.country.name) + "</a>")
                + "</div>";
    }

    private static String stat(String label, Object value) {
        return label + ": <b>" + value + "</b><br>";
    }

    private GameServer.Reply regions(GameServer.Request request) {
        World.Country country = server.world.country(request.intParam("countryId", 0));
        StringBuilder json = new StringBuilder("[");
        if (country != null) {
            for (World.Region region : country.regions) {
                json.append(json.length() > 1 ? ", " : "").append('[').append(region.id).append(", \"")
                        .append(region.name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"]");
            }
        }
        return GameServer.json(json.append(']').toString());
    }
}
