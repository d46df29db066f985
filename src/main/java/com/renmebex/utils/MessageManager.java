/*
 * Announces a sword craft to every online player. The sword's flavour text and sound are each
 * looked up once, through two private enum switches, before the broadcast loop. The crafter gets a
 * green first-person line, while everyone else gets a gold line naming the crafter.
 */
package com.renmebex.utils;

import com.renmebex.models.CelestialSword;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class MessageManager {

    /**
     * The crafter is expected to be among the online players. Otherwise only the gold third-person
     * line goes out, and the crafter hears no sound.
     */
    public static void sendSwordCraftedMessage(Player crafter, CelestialSword sword) {
        String message = getCraftMessage(sword);
        Sound sound = getCraftSound(sword);

        // Broadcast to all players
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.equals(crafter)) {
                // Repeating the colour code after the display name keeps the rest of the line from
                // taking on whatever formatting the name ends with.
                player.sendMessage("§aYou have crafted the " + sword.getDisplayName() + "§a! " + message);
            } else {
                player.sendMessage("§6" + crafter.getName() + " has crafted the " + sword.getDisplayName() + "§6! " + message);
            }

            // The sound plays at each listener's own location, so everyone hears it at normal
            // volume and pitch wherever the crafter stands.
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        }
    }

    private static String getCraftMessage(CelestialSword sword) {
        // With no default branch, this switch must cover every CelestialSword constant, so adding
        // a constant without a case here will not compile. A null sword throws
        // NullPointerException.
        return switch (sword) {
            case SKYFALL_BLADE -> "§eThe sun's radiant power flows through the blade!";
            case THUNDERSTRIKE -> "§bThunder dances along the edge of this mystical weapon!";
            case DRAGONS_WRATH -> "§dStarlight pulses within this celestial blade!";
            case PHOENIX_TALON -> "§5The very essence of the cosmos empowers this legendary weapon!";
            case WARDENS_OATH -> "§8Darkness incarnate has been forged into steel!";
            case SOUL_REAVER -> "§3The boundaries of lives and humans bend around this ethereal blade!";
            case ECLIPSE_BLADE -> "§7The power of both light and darkness courses through this blade!";
            case VENOM_EDGE -> "§bVenom dances inside of this mystical weapon waiting to kill!";
            case SHADOWBANE -> "§8Darkness incarnate has been forged into steel!";
            case WINDBLADE -> "§fThe winds themselves rush along this swift blade!";
            case POWER_HOUSE -> "§6Unstoppable force has been hammered into this blade!";

        };
    }

    private static Sound getCraftSound(CelestialSword sword) {
        return switch (sword) {
            case SKYFALL_BLADE -> Sound.BLOCK_BEACON_ACTIVATE;
            case THUNDERSTRIKE -> Sound.ENTITY_LIGHTNING_BOLT_THUNDER;
            case DRAGONS_WRATH -> Sound.ENTITY_ENDER_DRAGON_GROWL;
            case PHOENIX_TALON -> Sound.ENTITY_ENDER_DRAGON_GROWL;
            case WARDENS_OATH -> Sound.ENTITY_WITHER_SPAWN;
            case SOUL_REAVER -> Sound.ENTITY_ELDER_GUARDIAN_CURSE;
            case ECLIPSE_BLADE -> Sound.BLOCK_BEACON_ACTIVATE;
            case VENOM_EDGE -> Sound.ENTITY_ENDER_DRAGON_GROWL;
            case SHADOWBANE ->  Sound.BLOCK_BEACON_ACTIVATE;
            case WINDBLADE -> Sound.ENTITY_PHANTOM_FLAP;
            case POWER_HOUSE -> Sound.ENTITY_GENERIC_EXPLODE;
        };
    }
}
