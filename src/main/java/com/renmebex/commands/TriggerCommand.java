/*
 * Toggles whether a player's next key press is captured as their ability trigger, with the
 * listening state held by TriggerManager.
 */
package com.renmebex.commands;

import com.renmebex.utils.TriggerManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TriggerCommand {
    public static boolean handleTrigger(CommandSender sender, String[] args) {
        // Pattern matching binds player. The permission is tested only for players, and console
        // senders get the players-only message instead.
        if (sender instanceof Player player) {
            if (!sender.hasPermission("renmebex.trigger")) {
                sender.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }

            // A second run while listening cancels rather than restarting, so the command works as
            // an on/off switch.
            if (TriggerManager.isListeningForTrigger(player)) {
                TriggerManager.setListeningForTrigger(player, false);
                player.sendMessage("§cTrigger selection cancelled.");
                return true;
            }

            TriggerManager.setListeningForTrigger(player, true);
            player.sendMessage("§6=== §eCelestial Swords Trigger Setup §6===");
            player.sendMessage("§ePress the key you want to use for activating sword abilities.");
            player.sendMessage("§eCurrently using: §b" + TriggerManager.getPlayerTrigger(player));
            player.sendMessage("§7Type /csword trigger again to cancel.");
            return true;
        }

        sender.sendMessage("§cThis command can only be used by players!");
        return true;
    }
}
