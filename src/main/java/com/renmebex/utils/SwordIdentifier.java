package com.renmebex.utils;

import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;

import org.bukkit.inventory.ItemStack;

/**
 * Utility class for identifying Celestial Swords using the SwordTracker system.
 */
public class SwordIdentifier {

    /**
     * Shared statically by all callers. Until setSwordTracker runs, every lookup reports "not a
     * sword" rather than failing.
     */
    private static SwordTracker swordTracker;

    /**
     * Initializes the SwordIdentifier with a SwordTracker.
     *
     * @param tracker The SwordTracker instance to use for lookups
     */
    public static void setSwordTracker(SwordTracker tracker) {
        swordTracker = tracker;
    }

    /**
     * Gets the CelestialSword type from an item stack using SwordTracker.
     *
     * @param item The item stack to check
     * @return The CelestialSword type, or null if not a tracked sword
     */
    public static CelestialSword getSwordType(ItemStack item) {
        if (swordTracker == null) {
            return null;
        }
        return swordTracker.getSwordType(item);
    }

    /**
     * Checks if an item is a specific Celestial Sword.
     *
     * @param item  The item stack to check
     * @param sword The sword type to check for
     * @return true if the item is the specified sword type
     */
    public static boolean isSwordType(ItemStack item, CelestialSword sword) {
        CelestialSword itemSword = getSwordType(item);
        // Because of the null test, passing a null sword returns false even for an untracked item.
        return itemSword != null && itemSword == sword;
    }

    /**
     * Checks if an item is any Celestial Sword.
     *
     * @param item The item stack to check
     * @return true if the item is a tracked Celestial Sword
     */
    public static boolean isCelestialSword(ItemStack item) {
        return getSwordType(item) != null;
    }
}
