package com.renmebex.cooldown;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stores opt-outs rather than opt-ins, so any player not in the set, including one never seen, has
 * cooldowns enabled. The set is static and in memory only, so every toggle is lost on restart.
 */
public class CooldownManager {
    private static final Set<UUID> cooldownDisabledPlayers = new HashSet<>();
    
    /**
     * Check if cooldown is enabled for a player
     * @param player Player to check
     * @return true if cooldown is enabled (player should respect cooldowns)
     */
    public static boolean isCooldownEnabled(Player player) {
        return !cooldownDisabledPlayers.contains(player.getUniqueId());
    }
    
    /**
     * Set cooldown status for a player
     * @param player Player to modify
     * @param enabled true to enable cooldown, false to disable
     */
    public static void setCooldownEnabled(Player player, boolean enabled) {
        UUID playerId = player.getUniqueId();
        if (enabled) {
            cooldownDisabledPlayers.remove(playerId);
        } else {
            cooldownDisabledPlayers.add(playerId);
        }
    }
    
    /**
     * Toggle cooldown status for a player
     * @param player Player to modify
     */
    public static void toggleCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (cooldownDisabledPlayers.contains(playerId)) {
            cooldownDisabledPlayers.remove(playerId);
            player.sendMessage("§aCooldowns have been enabled for you.");
        } else {
            cooldownDisabledPlayers.add(playerId);
            player.sendMessage("§cCooldowns have been disabled for you.");
        }
    }
}
