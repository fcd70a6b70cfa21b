/*
 * The stand-in game server's pages for markets: the product market with buying, and the job market.
 *
 * productMarket.html lists the offers (filters resource, countryId, quality; page), five a page
 * with a next link, or a "No offers" row. A POST (id, action=buy, quantity; stockCompanyId is
 * empty, for the player's own purchase) buys from an offer: within its stock it lowers the stock
 * (an emptied offer is gone), adds food, gifts, weapons or tickets to the buyer, and answers the
 * market with a message in #citizenMessage that says "successful"; otherwise the message says what
 * is wrong.
 *
 * jobMarket.html lists the job offers of a country (countryId, or the player's own country) that a
 * worker of the given skill can take (minimalSkill: offers asking at most that level), five a page.
 *
 * Icons are named the way the app reads them: img/productIcons/Defense_System.png and q3.png,
 * img/skills/Manufacturing.png and level4.png.
 */
package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MarketPages {

    static final int PAGE_SIZE = 5;

    /**
     * An offer of the product market; quality 0 is a product without one (raw materials). The
     * seller is a player or one of the companies of the job market.
     */
    static final class Offer {
        final int id;
        final String resource;
        final int quality;
        final int countryId;
        final String seller;
        final String sellerHref;
        final double price;
        int stock;

        Offer(int id, String resource, int quality, int countryId, String seller, String sellerHref, double price, int stock) {
            this.id = id;
            this.resource = resource;
            this.quality = quality;
            this.countryId = countryId;
            this.seller = seller;
            this.sellerHref = sellerHref;
            this.price = price;
            this.stock = stock;
        }
    }

    /** A job offer of a company. */
    static final class JobOffer {
        final int companyId;
        final String title;
        final String company;
        final String resource;
        final int countryId;
        final String skill;
        final int minimalSkill;
        final double salary;
        final int employees;

        JobOffer(int companyId, String title, String company, String resource, int countryId, String skill,
                 int minimalSkill, double salary, int employees) {
            this.companyId = companyId;
            this.title = title;
            this.company = company;
            this.resource = resource;
            this.countryId = countryId;
            this.skill = skill;
            this.minimalSkill = minimalSkill;
            this.salary = salary;
            this.employees = employees;
        }
    }

    private final GameServer server;
    final List<Offer> offers = new ArrayList<Offer>();
    final List<JobOffer> jobs = new ArrayList<JobOffer>();
    private int nextOfferId = 1;

    MarketPages(GameServer server) {
        this.server = server;
        server.page("productMarket.html", true, this::productMarket);
        server.page("jobMarket.html", true, this::jobMarket);

        job(1, "Steel worker", "Mazovia Steel", "IRON", 1, "Harvesting", 1, 4.50, 12);
        job(2, "Baker", "Vistula Bakery", "FOOD", 1, "Manufacturing", 2, 5.20, 6);
        job(3, "Gunsmith", "Pomerania Arms", "WEAPON", 1, "Manufacturing", 4, 7.80, 9);
        job(4, "Miner", "Silesia Mines", "DIAMOND", 1, "Harvesting", 3, 6.10, 4);
        job(5, "Builder", "Warsaw Housing", "HOUSE", 1, "Constructing", 6, 9.90, 3);
        job(6, "Farmer", "Mazovia Grain", "GRAIN", 1, "Harvesting", 1, 3.90, 15);
        job(7, "Nurse", "Krakow Hospital", "HOSPITAL", 1, "Constructing", 8, 12.00, 2);
        job(8, "Baker", "Bavaria Foods", "FOOD", 2, "Manufacturing", 1, 5.00, 8);
        job(9, "Oil worker", "Tuscany Oil", "OIL", 5, "Harvesting", 2, 4.80, 5);

        offer("FOOD", 1, 1, "Bob", 0.40, 100);
        offer("FOOD", 3, 1, "Carol", 1.20, 50);
        offer("WEAPON", 3, 1, "Bob", 2.10, 20);
        offer("IRON", 0, 1, "Mazovia Steel", 0.05, 800);
        offer("GIFT", 1, 2, "Alice", 0.90, 10);
        offer("FOOD", 3, 2, "Bavaria Foods", 1.10, 7);
        offer("TICKET", 1, 3, "Carol", 3.00, 4);
        offer("GRAIN", 0, 1, "Mazovia Grain", 0.02, 1200);
        offer("DEFENSE_SYSTEM", 5, 1, "Warsaw Housing", 950.00, 1);
        offer("HOSPITAL", 2, 4, "Bob", 400.00, 2);
        offer("OIL", 0, 5, "Tuscany Oil", 0.08, 300);
        offer("FOOD", 5, 6, "Alice", 3.50, 12);
    }

    private void offer(String resource, int quality, int countryId, String seller, double price, int stock) {
        World.Player player = server.world.playerNamed(seller);
        String href = "profile.html?id=" + (player != null ? player.id : 0);
        for (JobOffer job : jobs) {
            if (job.company.equals(seller)) {
                href = "company.html?id=" + job.companyId;
            }
        }
        offers.add(new Offer(nextOfferId++, resource, quality, countryId, seller, href, price, stock));
    }

    private void job(int companyId, String title, String company, String resource, int countryId, String skill,
                     int minimalSkill, double salary, int employees) {
        jobs.add(new JobOffer(companyId, title, company, resource, countryId, skill, minimalSkill, salary, employees));
    }

    /** "DEFENSE_SYSTEM" gives "Defense_System", the icon's file name. */
    static String iconName(String resource) {
        StringBuilder name = new StringBuilder();
        for (String word : resource.toLowerCase(Locale.US).split("_")) {
            name.append(name.length() > 0 ? "_" : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---- product market

    private synchronized GameServer.Reply productMarket(GameServer.Request request) {
        String message = "";
        if (request.isPost() && "buy".equals(request.param("action"))) {
            message = "<div id=\"citizenMessage\"><div>" + GameServer.esc(buy(request)) + "</div></div>";
        }
        String resource = request.param("resource");
        int countryId = request.intParam("countryId", -1);
        int quality = request.intParam("quality", 0);
        int page = Math.max(1, request.intParam("page", 1));
        List<Offer> found = new ArrayList<Offer>();
        for (Offer offer : offers) {
            if ((resource.isEmpty() || offer.resource.equals(resource))
                    && (countryId == -1 || offer.countryId == countryId)
                    && (quality == 0 || offer.quality == quality)) {
                found.add(offer);
            }
        }
        StringBuilder rows = new StringBuilder("<tr><th>Product</th><th>Seller</th><th>Price</th><th>Stock</th><th>Buy</th></tr>");
        for (Offer offer : pageOf(found, page)) {
            String icon = iconName(offer.resource);
            rows.append("<tr><td><div class=\"product\"><div><img src=\"img/productIcons/").append(icon).append(".png\" alt=\"")
                    .append(icon).append("\">")
                    .append(offer.quality > 0 ? "<img src=\"img/productIcons/q" + offer.quality + ".png\">" : "")
                    .append("</div></div></td><td><a href=\"").append(offer.sellerHref).append("\">").append(GameServer.esc(offer.seller))
                    .append("</a></td><td>").append(money(offer.price)).append("</td><td>").append(offer.stock)
                    .append("</td><td><form method=\"post\" action=\"productMarket.html\">")
                    .append("<input type=\"hidden\" name=\"id\" value=\"").append(offer.id).append("\">")
                    .append("<input type=\"hidden\" name=\"action\" value=\"buy\"><input name=\"quantity\" value=\"1\">")
                    .append("<input type=\"submit\" value=\"Buy\"></form></td></tr>");
        }
        if (found.isEmpty()) {
            rows.append("<tr><td colspan=\"5\">No offers</td></tr>");
        }
        String next = "productMarket.html?resource=" + resource + "&countryId=" + countryId + "&quality=" + quality
                + "&page=" + (page + 1);
        return GameServer.frame(request, message + "<h1>Product market</h1><table class=\"dataTable\">" + rows + "</table>"
                + GameServer.nextLink(next, found.size() > page * PAGE_SIZE));
    }

    /** Buys from an offer for the signed-in player and tells how it went. */
    private String buy(GameServer.Request request) {
        Offer offer = null;
        for (Offer each : offers) {
            if (String.valueOf(each.id).equals(request.param("id").trim())) {
                offer = each;
            }
        }
        int quantity = request.intParam("quantity", 0);
        if (offer == null) {
            return "This offer is no longer available";
        } else if (quantity <= 0) {
            return "Wrong quantity";
        } else if (quantity > offer.stock) {
            return "Not enough products in stock: only " + offer.stock + " left";
        }
        offer.stock -= quantity;
        if (offer.stock == 0) {
            offers.remove(offer);
        }
        World.Player buyer = request.player;
        int[] stock = "FOOD".equals(offer.resource) ? buyer.food : "GIFT".equals(offer.resource) ? buyer.gifts
                : "WEAPON".equals(offer.resource) ? buyer.weapons : "TICKET".equals(offer.resource) ? buyer.tickets : null;
        if (stock != null) {
            stock[offer.quality - 1] += quantity;
        }
        return "Transaction successful: you bought " + quantity + " " + (offer.quality > 0 ? "Q" + offer.quality + " " : "")
                + iconName(offer.resource).replace('_', ' ') + " from " + offer.seller + " for " + money(quantity * offer.price);
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- job market

    private GameServer.Reply jobMarket(GameServer.Request request) {
        int countryId = request.intParam("countryId", request.player.countryId);
        int minimalSkill = request.intParam("minimalSkill", Integer.MAX_VALUE);
        int page = Math.max(1, request.intParam("page", 1));
        List<JobOffer> found = new ArrayList<JobOffer>();
        for (JobOffer job : jobs) {
            if (job.countryId == countryId && job.minimalSkill <= minimalSkill) {
                found.add(job);
            }
        }
        StringBuilder rows = new StringBuilder("<tr><th>Employer</th><th>Company</th><th>Minimal skill</th><th>Salary</th>"
                + "<th>Employees</th><th>Apply</th></tr>");
        for (JobOffer job : pageOf(found, page)) {
            rows.append("<tr><td><a href=\"company.html?id=").append(job.companyId).append("\">").append(GameServer.esc(job.title))
                    .append("</a><br><b>").append(iconName(job.resource).replace('_', ' ')).append("</b>")
                    .append("<img src=\"img/productIcons/").append(iconName(job.resource)).append(".png\"></td>")
                    .append("<td><a href=\"company.html?id=").append(job.companyId).append("\">").append(GameServer.esc(job.company))
                    .append("</a></td><td><div><div><img src=\"img/skills/").append(job.skill).append(".png\">")
                    .append("<img src=\"img/skills/level").append(job.minimalSkill).append(".png\"></div></div></td>")
                    .append("<td>").append(money(job.salary)).append("</td><td>").append(job.employees).append("</td>")
                    .append("<td><form method=\"post\" action=\"jobMarket.html\"><input type=\"hidden\" name=\"id\" value=\"")
                    .append(job.companyId).append("\"><input type=\"submit\" value=\"Apply\"></form></td></tr>");
        }
        String next = "jobMarket.html?countryId=" + countryId + "&minimalSkill="
                + (minimalSkill == Integer.MAX_VALUE ? "" : minimalSkill) + "&page=" + (page + 1);
        return GameServer.frame(request, "<h1>Job market</h1><table class=\"dataTable\">" + rows + "</table>"
                + GameServer.nextLink(next, found.size() > page * PAGE_SIZE));
    }
}
