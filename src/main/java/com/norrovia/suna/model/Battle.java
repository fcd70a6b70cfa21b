/*
 * Holds one battle's data for display: its id, region name, the defender's share as a double, both
 * countries' codes and whether it is a resistance war. Every field is fixed at construction except
 * the time left, which setTimeLeft can replace. A list can therefore update a row's clock in place
 * without building a new Battle.
 */
package com.norrovia.suna.model;

/**
 * One row of the battle list. The time left is "HH:MM:SS" while the battle runs, a message when it
 * is frozen, or null.
 */
public class Battle {

    private final String id;
    private final String name;
    /**
     * Not final, because it is the only field that setTimeLeft may replace after construction.
     */
    private String timeLeft;
    private final double defenderPercent;
    private final String defenderCountryCode;
    private final String invaderCountryCode;
    private final boolean resistanceWar;

    public Battle(String id, String name, String timeLeft, double defenderPercent, String defenderCountryCode,
                  String invaderCountryCode, boolean resistanceWar) {
        this.id = id;
        this.name = name;
        this.timeLeft = timeLeft;
        this.defenderPercent = defenderPercent;
        this.defenderCountryCode = defenderCountryCode;
        this.invaderCountryCode = invaderCountryCode;
        this.resistanceWar = resistanceWar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public double getDefenderPercent() {
        return defenderPercent;
    }

    public String getDefenderCountryCode() {
        return defenderCountryCode;
    }

    public String getInvaderCountryCode() {
        return invaderCountryCode;
    }

    public boolean isResistanceWar() {
        return resistanceWar;
    }
}
