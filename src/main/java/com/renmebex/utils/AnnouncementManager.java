/*
 * Broadcasts a chat message to every online player when a celestial sword is crafted. A random
 * template is filled in, then split around the sword's name so that the name alone can be bold,
 * colored by sword type and carry a hover card. Two static flags, changed through the setters,
 * turn the broadcast off or swap in templates that leave out the player's name.
 */
package com.renmebex.utils;

import com.renmebex.models.CelestialSword;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AnnouncementManager {

    private static final String[] CRAFT_TEMPLATES = {
        "{player} has forged the {sword_name}, unleashing its power upon the realm!",
        "The legendary {sword_name} has been crafted by {player}!",
        "A new {sword_name} enters the world, forged by the hands of {player}!",
        "The skies tremble as {player} creates the mighty {sword_name}!",
        "Behold! {player} has crafted the {sword_name}!"
    };

    private static final String[] ANONYMOUS_CRAFT_TEMPLATES = {
        "An anonymous has forged the {sword_name}, unleashing its power upon the realm!",
        "The legendary {sword_name} has been crafted by an unknown warrior!",
        "A new {sword_name} enters the world, forged by mysterious hands!",
        "The skies tremble as a hidden craftsman creates the mighty {sword_name}!",
        "Behold! The {sword_name} has been crafted by someone in the shadows!"
    };

    /**
     * Both flags live only in memory and start out true.
     */
    private static boolean announcementsEnabled = true;
    private static boolean announcePlayerNames = true;

    public static void announceSwordCrafting(Player player, CelestialSword sword) {
        if (!announcementsEnabled) {
            return;
        }

        String template;
        if (announcePlayerNames) {
            // Math.random() is in [0, 1), so scaling by the array length and truncating gives an
            // index from 0 to 4; for example, 0.73 * 5 = 3.65 picks index 3.
            template = CRAFT_TEMPLATES[(int) (Math.random() * CRAFT_TEMPLATES.length)];
        } else {
            template = ANONYMOUS_CRAFT_TEMPLATES[(int) (Math.random() * ANONYMOUS_CRAFT_TEMPLATES.length)];
        }

        String message = template
                .replace("{player}", player.getName())
                .replace("{sword_name}", sword.getDisplayName());

        TextComponent.Builder announcementBuilder = Component.text();

        // Takes the first occurrence of the display name in the filled-in text; if it is absent,
        // the whole message goes out in plain gold.
        int swordNameIndex = message.indexOf(sword.getDisplayName());
        if (swordNameIndex != -1) {
            // Text before the name is gold, and the later substring starts past the name's length
            // so no part of the name is repeated.
            announcementBuilder.append(Component.text(message.substring(0, swordNameIndex), NamedTextColor.GOLD));

                    TextComponent swordComponent = Component.text()
                            .content(sword.getDisplayName())
                            .color(getColorForSwordType(sword))
                            .decoration(TextDecoration.BOLD, true)
                            .build();

                    // The hover card shows the name and the sword's type enum name. It adds the
                    // crafter only when names are announced, so anonymous mode hides the name
                    // there too.
                    TextComponent.Builder hoverTextBuilder = Component.text()
                            .append(Component.text(sword.getDisplayName(), NamedTextColor.GOLD, TextDecoration.BOLD))
                            .append(Component.newline())
                            .append(Component.text("Type: " + sword.getSwordType().name(), NamedTextColor.GRAY));

                    if (announcePlayerNames) {
                        hoverTextBuilder.append(Component.newline())
                                .append(Component.text("Crafted by: " + player.getName(), NamedTextColor.AQUA));
                    }

                    TextComponent hoverText = hoverTextBuilder.build();

                    // Components are immutable and hoverEvent returns a new one, hence the
                    // reassignment.
                    swordComponent = swordComponent.hoverEvent(HoverEvent.showText(hoverText));
                    
                    announcementBuilder.append(swordComponent);

                    announcementBuilder.append(Component.text(message.substring(swordNameIndex + sword.getDisplayName().length()), 
                        NamedTextColor.GOLD));
        } else {
            announcementBuilder.append(Component.text(message, NamedTextColor.GOLD));
        }

        TextComponent announcement = announcementBuilder.build();

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            onlinePlayer.sendMessage(announcement);
        }
    }

    /**
     * Any sword type outside the four listed falls back to yellow.
     */
    private static TextColor getColorForSwordType(CelestialSword sword) {
        switch (sword.getSwordType()) {
            case INITIATOR:
                return NamedTextColor.AQUA;
            case CONTROLLER:
                return NamedTextColor.DARK_PURPLE;
            case DUELIST:
                return NamedTextColor.RED;
            case SENTINEL:
                return NamedTextColor.GREEN;
            default:
                return NamedTextColor.YELLOW;
        }
    }

    /**
     * These setters return the value just stored, so callers can echo the new state.
     */
    public static boolean setSwordAnnouncementsEnabled(boolean enabled) {
        announcementsEnabled = enabled;
        return announcementsEnabled;
    }

    public static boolean areSwordAnnouncementsEnabled() {
        return announcementsEnabled;
    }

    public static boolean setAnnouncePlayerNames(boolean enabled) {
        announcePlayerNames = enabled;
        return announcePlayerNames;
    }

    public static boolean isAnnouncePlayerNamesEnabled() {
        return announcePlayerNames;
    }

}
