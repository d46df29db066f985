/*
 * Runs Modrinth update checks and downloads for the plugin. Each entry point builds a new
 * ModrinthUpdater from the fixed project id, the file from plugin.getPluginFile(), a boolean flag
 * and a callback, and stores it in the static updater field, replacing the previous one. The
 * callback reads getResult and reports back. setPlugin must be called first, because every entry
 * point dereferences plugin.
 */
package com.renmebex.commands;

import com.renmebex.RenmeBex;
import com.renmebex.ModrinthUpdater;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UpdateCommand {
    private static final String MODRINTH_PROJECT_ID = "bqBp9WRo";
    private static RenmeBex plugin;
    private static ModrinthUpdater updater;

    public static void setPlugin(RenmeBex pluginInstance) {
        plugin = pluginInstance;
    }

    /**
     * Handles the update command
     * @param sender The command sender
     * @param args Command arguments
     * @return true if command was handled
     */
    public static boolean handleUpdate(CommandSender sender, String[] args) {
        // The permission is checked here too, so this method is gated even when it is called other
        // than through the dispatcher.
        if (!sender.hasPermission("renmebex.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }

        // Check if we're just checking for updates
        if (args.length > 1) {
            if (args[1].equalsIgnoreCase("check")) {
                return checkForUpdates(sender);
            }
            return false; // Invalid subcommand
        }

        // No subcommand, attempt direct download
        return downloadUpdate(sender);
    }

    /**
     * Just checks for updates without downloading
     */
    private static boolean checkForUpdates(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Checking for updates...");

        // The lambda parameter shadows the static field, so inside the callback updater is the
        // instance passed to the callback.
        updater = new ModrinthUpdater(plugin, MODRINTH_PROJECT_ID, plugin.getPluginFile(), false, updater -> {
            switch (updater.getResult()) {
                // Players get the updater's own notification, while console senders get plain text
                // naming the latest version.
                case UPDATE_AVAILABLE:
                    if (sender instanceof Player) {
                        updater.sendUpdateNotification((Player) sender);
                    } else {
                        sender.sendMessage(ChatColor.GREEN + "A new version is available: " + updater.getLatestVersion());
                        sender.sendMessage(ChatColor.GREEN + "Use '/cswords update' to download the update.");
                    }
                    break;
                case NO_UPDATE:
                    sender.sendMessage(ChatColor.GREEN + "You are running the latest version of RenmeBex!");
                    break;
                // A failed API call and a bad project id share one message.
                case FAIL_API:
                case FAIL_BADID:
                    sender.sendMessage(ChatColor.RED + "Failed to check for updates. Could not connect to Modrinth API.");
                    break;
                case FAIL_NOVERSION:
                    sender.sendMessage(ChatColor.RED + "Failed to check for updates. No versions found on Modrinth.");
                    break;
                // Any other result gets a generic message.
                default:
                    sender.sendMessage(ChatColor.RED + "An unknown error occurred while checking for updates.");
                    break;
            }
        });

        return true;
    }

    /**
     * Downloads the update if available
     */
    private static boolean downloadUpdate(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Checking for updates before downloading...");

        // Works like checkForUpdates but passes the flag as true and downloads an available update
        // from inside the callback. The boolean from downloadUpdate decides between the success
        // banner and the failure line.
        updater = new ModrinthUpdater(plugin, MODRINTH_PROJECT_ID, plugin.getPluginFile(), true, updater -> {
            switch (updater.getResult()) {
                case UPDATE_AVAILABLE:
                    sender.sendMessage(ChatColor.GREEN + "Downloading update: " + updater.getLatestVersion());
                    if (updater.downloadUpdate()) {
                        sender.sendMessage(ChatColor.GOLD + "=========================================");
                        sender.sendMessage(ChatColor.GREEN + "RenmeBex Update Complete. Restart The Server!😎");
                        sender.sendMessage(ChatColor.GOLD + "=========================================");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Failed to download the update. Check the console for details.");
                    }
                    break;
                case NO_UPDATE:
                    sender.sendMessage(ChatColor.GREEN + "You are already running the latest version of RenmeBex!");
                    break;
                case FAIL_API:
                case FAIL_BADID:
                    sender.sendMessage(ChatColor.RED + "Failed to check for updates. Could not connect to Modrinth API.");
                    break;
                case FAIL_NOVERSION:
                    sender.sendMessage(ChatColor.RED + "Failed to check for updates. No versions found on Modrinth.");
                    break;
                default:
                    sender.sendMessage(ChatColor.RED + "An unknown error occurred while checking for updates.");
                    break;
            }
        });

        return true;
    }

    /**
     * Check for updates in the background
     */
    public static void checkForUpdatesInBackground() {
        // Runs with no sender. Output happens only when an update is found, and goes only to
        // holders of renmebex.admin.
        updater = new ModrinthUpdater(plugin, MODRINTH_PROJECT_ID, plugin.getPluginFile(), false, updater -> {
            if (updater.getResult() == ModrinthUpdater.UpdateResult.UPDATE_AVAILABLE) {
                // Broadcast to admins
                updater.broadcastUpdateNotification("renmebex.admin");
            }
        });
    }
}
