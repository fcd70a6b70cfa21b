/*
 * The stand-in game server's world, kept in memory: countries with their regions, and the
 * players with what they carry. The areas of the game (BattlePages, MarketPages, CommunityPages,
 * PlayerPages) keep their own state beside it.
 */
package gameserver;

import java.util.ArrayList;
import java.util.List;

final class World {

    static final class Country {
        final int id;
        final String name;
        final List<Region> regions = new ArrayList<Region>();

        Country(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Region {
        final int id;
        final String name;
        final Country country;

        Region(int id, String name, Country country) {
            this.id = id;
            this.name = name;
            this.country = country;
        }
    }

    static final class Player {
        final int id;
        final String name;
        final String password;
        final int countryId;
        /** Where the player is now. */
        Region location;
        boolean blocked;
        double health = 100;
        int foodLimit = 10;
        int giftLimit = 10;
        /** Stocks by quality: index 0 is Q1. */
        final int[] food = new int[5];
        final int[] gifts = new int[5];
        final int[] weapons = new int[5];
        final int[] tickets = new int[5];
        int medkits;
        int strength = 100;
        int trainingSessions;
        String rank = "Private";
        long damage;
        boolean trainedToday;
        int militaryUnitId;
        final List<Integer> friends = new ArrayList<Integer>();

        Player(int id, String name, String password, int countryId) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.countryId = countryId;
        }
    }

    final List<Country> countries = new ArrayList<Country>();
    final List<Player> players = new ArrayList<Player>();

    World() {
        String[][] regions = {
            {"Poland", "Mazovia", "Pomerania"},
            {"Germany", "Bavaria", "Saxony"},
            {"France", "Brittany", "Provence"},
            {"Spain", "Castile", "Catalonia"},
            {"Italy", "Tuscany", "Lombardy"},
            {"Serbia", "Vojvodina", "Sumadija"},
        };
        int regionId = 1;
        for (int i = 0; i < regions.length; i++) {
            Country country = new Country(i + 1, regions[i][0]);
            for (int j = 1; j < regions[i].length; j++) {
                country.regions.add(new Region(regionId++, regions[i][j], country));
            }
            countries.add(country);
        }

        Player alice = player(1, "Alice", "secret1", 1);
        alice.health = 60;
        alice.foodLimit = 5;
        alice.giftLimit = 3;
        setStock(alice.food, 3, 0, 2, 0, 4);
        setStock(alice.gifts, 1, 0, 0, 0, 2);
        setStock(alice.weapons, 10, 0, 5, 0, 2);
        setStock(alice.tickets, 1, 0, 0, 0, 0);
        alice.medkits = 1;
        alice.strength = 120;
        alice.trainingSessions = 30;
        alice.rank = "Sergeant";
        alice.damage = 1234567;
        alice.militaryUnitId = 1;
        alice.friends.add(2);

        Player bob = player(2, "Bob", "secret2", 2);
        bob.militaryUnitId = 1;
        bob.friends.add(1);
        setStock(bob.weapons, 5, 5, 5, 5, 5);

        Player carol = player(3, "Carol", "secret3", 3);
        carol.location = country(1).regions.get(0);

        player(4, "Mallory", "secret4", 4).blocked = true;
    }

    private Player player(int id, String name, String password, int countryId) {
        Player player = new Player(id, name, password, countryId);
        player.location = country(countryId).regions.get(0);
        players.add(player);
        return player;
    }

    private static void setStock(int[] stock, int... values) {
        System.arraycopy(values, 0, stock, 0, values.length);
    }

    Country country(int id) {
        for (Country country : countries) {
            if (country.id == id) {
                return country;
            }
        }
        return null;
    }

    Region region(int id) {
        for (Country country : countries) {
            for (Region region : country.regions) {
                if (region.id == id) {
                    return region;
                }
            }
        }
        return null;
    }

    Player player(int id) {
        for (Player player : players) {
            if (player.id == id) {
                return player;
            }
        }
        return null;
    }

    /** The player of that name, in any case, or null. */
    Player playerNamed(String name) {
        for (Player player : players) {
            if (player.name.equalsIgnoreCase(name.trim())) {
                return player;
            }
        }
        return null;
    }
}
