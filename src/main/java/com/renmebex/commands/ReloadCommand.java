/*
 * Static reload entry point. setConfigManager must be called before handleReload; otherwise it
 * replies that the config manager is not initialized instead of reloading. The renmebex.reload
 * permission is checked first, and every path returns true.
 */
package com.renmebex.commands;

import com.renmebex.RenmeBex;
import com.renmebex.config.ConfigManager;

import org.bukkit.command.CommandSender;

public class ReloadCommand {
    private static RenmeBex plugin;
    private static ConfigManager configManager;

    public static void setPlugin(RenmeBex plugin) {
        ReloadCommand.plugin = plugin;
    }

    public static void setConfigManager(ConfigManager configManager) {
        ReloadCommand.configManager = configManager;
    }

    public static boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("renmebex.reload")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (configManager == null) {
            sender.sendMessage("§cConfig manager not initialized!");
            return true;
        }

        configManager.reloadConfigurations();
        sender.sendMessage("§aSuccessfully reloaded RenmeBex configurations!");
        return true;
    }
}
