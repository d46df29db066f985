/*
 * Lets a player trust or untrust another online player through TrustManager, and tells both sides.
 * Both handlers share getTarget, which checks the sender, the argument count, the target and
 * self-targeting, and sends its own error message. Both handlers return true whether or not the
 * target was valid, so a failure is reported only by getTarget's message.
 */
package com.renmebex.commands;

import com.renmebex.trust.TrustManager;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Players only. Trust is one-way: the sender's swords spare the trusted player.
 */
public class TrustCommand {
    public static boolean handleTrust(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, "trust");
        if (target != null) {
            // The cast holds because getTarget returns a target only for a Player sender.
            TrustManager.trustPlayer((Player) sender, target);
            sender.sendMessage("§aYou now trust §e" + target.getName() + "§a. Your swords will not harm them.");
            target.sendMessage("§e" + sender.getName() + " §anow trusts you. Their swords will not harm you.");
        }
        return true;
    }

    public static boolean handleUntrust(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, "untrust");
        if (target != null) {
            TrustManager.untrustPlayer((Player) sender, target);
            sender.sendMessage("§cYou no longer trust §e" + target.getName() + "§c.");
            target.sendMessage("§e" + sender.getName() + " §cno longer trusts you.");
        }
        return true;
    }

    /**
     * Returns the online player named in args[1], or null once the sender has been told why not.
     */
    private static Player getTarget(CommandSender sender, String[] args, String subcommand) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return null;
        }

        if (args.length < 2) {
            sender.sendMessage("§cUsage: /cs " + subcommand + " <player>");
            return null;
        }

        // Looks up args[1] among online players; any further arguments are ignored.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return null;
        }

        // Compares against the pattern-bound sender, so a player who names themselves is stopped
        // here.
        if (target.equals(player)) {
            sender.sendMessage("§cYou cannot " + subcommand + " yourself!");
            return null;
        }
        return target;
    }
}
