/*
 * Lists the four sword roles, each with a display name and a one-line description; CelestialSword
 * gives every constant exactly one role. Both strings are fixed at construction and read only
 * through getters.
 */
package com.renmebex.models;

public enum SwordType {
    DUELIST("Duelist", "Focused on single-target damage and dueling capabilities"),
    INITIATOR("Initiator", "Specialized in starting fights and creating opportunities"),
    CONTROLLER("Controller", "Excels at crowd control and area denial"),
    SENTINEL("Sentinel", "Defensive playstyle with sustain and protective abilities");

    private final String displayName;
    private final String description;

    SwordType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
