/*
 * Stands in as the command executor and tab completer while the plugin is disabled for a missing
 * dependency. onCommand sends exactly one argument pattern, dependency install FaithBreak in any
 * letter case, to handleInstallCommand. Every other input gets a notice from
 * sendFaithBreakRequiredMessage. setDependencyManager must be called before the install path can
 * work; until then that path only reports an error. onTabComplete suggests just the three words of
 * that command, one position at a time.
 */
package com.renmebex.commands;

import com.renmebex.dependency.DependencyManager;

import java.util.Collections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command handler that's used when the plugin is disabled due to missing dependencies.
 * Prompts the user to install FaithBreak when any command is attempted.
 */
public class DisabledCommandHandler implements CommandExecutor, org.bukkit.command.TabCompleter {

    /**
     * Stays null until setDependencyManager is called, and handleInstallCommand checks for null
     * before using it.
     */
    private DependencyManager dependencyManager;

    /**
     * Sets the dependency manager for installing FaithBreak.
     *
     * @param dependencyManager The dependency manager
     */
    public void setDependencyManager(DependencyManager dependencyManager) {
        this.dependencyManager = dependencyManager;
    }

    /**
     * Always returns true, so the server never prints the command's usage text. Arguments after
     * the third are ignored, so "dependency INSTALL faithbreak now" still starts the install.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check for the install command
        if (args.length >= 3 && args[0].equalsIgnoreCase("dependency")
                && args[1].equalsIgnoreCase("install")
                && args[2].equalsIgnoreCase("FaithBreak")) {
            return handleInstallCommand(sender);
        }

        // Any other input, including no arguments at all, falls through to the notice.
        sendFaithBreakRequiredMessage(sender);
        return true;
    }

    /**
     * Handles the `/aswords dependency install FaithBreak` command.
     */
    private boolean handleInstallCommand(CommandSender sender) {
        // The permission check comes first, so a sender without it learns nothing about the
        // manager's state.
        if (!sender.hasPermission("astral.admin")) {
            sender.sendMessage("§cYou don't have permission to install dependencies!");
            return true;
        }

        if (dependencyManager == null) {
            sender.sendMessage("§cError: DependencyManager not initialized. Please contact an administrator.");
            return true;
        }

        // While isInstalling reports true, a second request is refused instead of being passed to
        // the manager.
        if (dependencyManager.isInstalling()) {
            sender.sendMessage("§cAn installation is already in progress. Please wait.");
            return true;
        }

        // Start installation
        dependencyManager.installFaithBreak(message -> sender.sendMessage(message));
        return true;
    }

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Tab completion for the install subcommand
        if (args.length == 1) {
            // Matching is by prefix after lowercasing the typed text, so "de" or "DEP" both
            // suggest "dependency". An empty argument also gets the suggestion, because every
            // string starts with "".
            if ("dependency".startsWith(args[0].toLowerCase())) {
                return java.util.Collections.singletonList("dependency");
            }
            return Collections.emptyList();
        }

        // The second word is completed only when the first word matches in full, ignoring case.
        if (args.length == 2 && args[0].equalsIgnoreCase("dependency")) {
            if ("install".startsWith(args[1].toLowerCase())) {
                return java.util.Collections.singletonList("install");
            }
            return Collections.emptyList();
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("dependency") && args[1].equalsIgnoreCase("install")) {
            // The candidate is lowercased too because it contains capitals. Without that, typing
            // "faith" would not match.
            if ("FaithBreak".toLowerCase().startsWith(args[2].toLowerCase())) {
                return java.util.Collections.singletonList("FaithBreak");
            }
            return Collections.emptyList();
        }

        // More than three arguments, or earlier words that don't match, give no suggestions.
        return Collections.emptyList();
    }

    /**
     * Sends the FaithBreak info and install command to the sender: clickable for players,
     * plain text for the console.
     */
    private void sendFaithBreakRequiredMessage(CommandSender sender) {
        // Players get chat components with click actions. Other senders, such as the console, get
        // the same content as plain lines, with the command and link written out.
        if (sender instanceof Player player) {
            // Send clickable message to players
            sendClickableMessage(player);
        } else {
            // Send plain text for console
            sender.sendMessage("§c========================================");
            sender.sendMessage("§c  AstralSwords - Missing Dependency");
            sender.sendMessage("§c========================================");
            sender.sendMessage("");
            sender.sendMessage("§eAstralSwords requires FaithBreak to function.");
            sender.sendMessage("§eThe plugin is currently disabled.");
            sender.sendMessage("");
            sender.sendMessage("§fOption 1 - Install via command:");
            sender.sendMessage("§a  /aswords dependency install FaithBreak");
            sender.sendMessage("");
            sender.sendMessage("§fOption 2 - Manual download:");
            sender.sendMessage("§b  https://modrinth.com/plugin/faithbreak");
            sender.sendMessage("");
            sender.sendMessage("§c========================================");
        }
    }

    /**
     * Sends a clickable message to a player with the install command and download link.
     */
    private void sendClickableMessage(Player player) {
        player.sendMessage("§c========================================");
        player.sendMessage("§c  AstralSwords - Missing Dependency");
        player.sendMessage("§c========================================");
        player.sendMessage("");
        player.sendMessage("§eAstralSwords requires §6FaithBreak §eto function.");
        player.sendMessage("§eThe plugin is currently §cdisabled§e.");
        player.sendMessage("");
        player.sendMessage("§fOption 1 - Install via command:");

        // Create clickable install command
        net.md_5.bungee.api.chat.TextComponent installCmd =
            new net.md_5.bungee.api.chat.TextComponent("  ");

        // Clicking runs the command as the player, which goes back through onCommand and
        // handleInstallCommand, so the permission check still applies.
        net.md_5.bungee.api.chat.TextComponent cmdLink =
            new net.md_5.bungee.api.chat.TextComponent("[Click to Install]");
        cmdLink.setColor(net.md_5.bungee.api.ChatColor.GREEN);
        cmdLink.setBold(true);
        cmdLink.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
            net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND,
            "/aswords dependency install FaithBreak"
        ));
        cmdLink.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
            net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
            new net.md_5.bungee.api.chat.hover.content.Text(
                "§aClick to run:\n§7/aswords dependency install FaithBreak"
            )
        ));

        // The trailing text repeats the command so it can be typed by hand.
        net.md_5.bungee.api.chat.TextComponent orText =
            new net.md_5.bungee.api.chat.TextComponent(" §7or type: §a/aswords dependency install FaithBreak");

        // The parent component holds only the two-space indent. Adding the button and the text as
        // extras keeps all three on one chat line.
        installCmd.addExtra(cmdLink);
        installCmd.addExtra(orText);
        player.spigot().sendMessage(installCmd);

        player.sendMessage("");
        player.sendMessage("§fOption 2 - Manual download:");

        // Create clickable link
        net.md_5.bungee.api.chat.TextComponent message =
            new net.md_5.bungee.api.chat.TextComponent("  ");

        net.md_5.bungee.api.chat.TextComponent link =
            new net.md_5.bungee.api.chat.TextComponent("[Click Here]");
        link.setColor(net.md_5.bungee.api.ChatColor.AQUA);
        link.setBold(true);
        // OPEN_URL asks the player's client to open the download page; nothing runs on the server.
        link.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
            net.md_5.bungee.api.chat.ClickEvent.Action.OPEN_URL,
            "https://modrinth.com/plugin/faithbreak"
        ));
        link.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
            net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
            new net.md_5.bungee.api.chat.hover.content.Text(
                "§aClick to open FaithBreak on Modrinth\n§7https://modrinth.com/plugin/faithbreak"
            )
        ));

        net.md_5.bungee.api.chat.TextComponent urlText =
            new net.md_5.bungee.api.chat.TextComponent(" §7https://modrinth.com/plugin/faithbreak");

        // The link and the visible address are joined into one indented line, the same way as the
        // install line above.
        message.addExtra(link);
        message.addExtra(urlText);

        player.spigot().sendMessage(message);
        player.sendMessage("");
        player.sendMessage("§7After installation, restart the server.");
        player.sendMessage("§c========================================");
    }
}
