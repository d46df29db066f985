/*
 * Sends the /cs help listing and a creator-credit message to any command sender. The help always
 * includes the player-facing commands and adds each admin line only when the sender holds that
 * line's permission.
 */
package com.renmebex.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class CommandUtils {

    public static void sendHelpMessage(CommandSender sender) {

        sender.sendMessage("§6=== §eCelestial Swords Commands §6===");
        sender.sendMessage("§e/cs recipes §7- View all available sword recipes");
        sender.sendMessage("§e/cs craftable §7- View swords you can craft");
        sender.sendMessage("§e/cs trust <player> §7- Trust a player with your swords");
        sender.sendMessage("§e/cs untrust <player> §7- Untrust a player");
        sender.sendMessage("§e/cs trigger §7- Change your ability activation key");
        sender.sendMessage("§e/cs ability §7- Activate your currently held sword's ability");

        // Each admin block checks its own permission node, so a sender sees only the lines for the
        // nodes it holds.
        if (sender.hasPermission("renmebex.give")) {
            sender.sendMessage("§e/cs give <player> <sword-name> §7- Give a sword to a player");
            sender.sendMessage("§e/cs give <player> <sword-name> materials §7- Give sword crafting materials");
            sender.sendMessage("§e/cs give <player> all §7- Give all celestial swords");
        }

        if (sender.hasPermission("renmebex.cooldowns")) {
            sender.sendMessage("§e/cs cooldowns §7- Toggle ability cooldowns");
        }

        if (sender.hasPermission("renmebex.togglecraft")) {
            sender.sendMessage("§e/cs craft <sword-name> on|off §7- Enable/disable crafting");
        }

        if (sender.hasPermission("renmebex.reload")) {
            sender.sendMessage("§e/cs reload §7- Reload the plugin configuration");
        }

        // The creator line comes last and needs no permission.
        sender.sendMessage("§e/cs creator §7- Show plugin creator information");
    }

    public static void sendCreatorMessage(CommandSender sender) {
        // Each appended part is a child of the bold gold title and inherits its style unless it
        // overrides it. The credit label switches bold off, and the other parts set only their own
        // colors.
        Component message = Component.text("=== Plugin Creator ===")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.BOLD, true)
                .appendNewline()
                .append(Component.text("Created by: ")
                        .color(NamedTextColor.YELLOW)
                        .decoration(TextDecoration.BOLD, false))
                .append(Component.text("ExampleAuthor")
                        .color(NamedTextColor.AQUA))
                .appendNewline()
                .append(Component.text("Click here to visit creator's profile")
                        .color(NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.openUrl("https://modrinth.com/user/ExampleAuthor")));

        sender.sendMessage(message);
    }
}
