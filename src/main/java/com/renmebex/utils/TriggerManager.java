/*
 * Holds, per player UUID, the chosen ability trigger key and whether the player is currently
 * listening for a new trigger. Both maps are static, so every caller in the plugin shares the same
 * state. Trigger entries stay until overwritten, and a player with no entry gets "F".
 */
package com.renmebex.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TriggerManager {
    public static final String DEFAULT_TRIGGER = "F";
    private static final Map<UUID, String> playerTriggers = new HashMap<>();
    private static final Map<UUID, Boolean> listeningPlayers = new HashMap<>();
    
    public static String getPlayerTrigger(Player player) {
        return playerTriggers.getOrDefault(player.getUniqueId(), DEFAULT_TRIGGER);
    }
    
    public static void setPlayerTrigger(Player player, String trigger) {
        playerTriggers.put(player.getUniqueId(), trigger);
    }
    
    public static boolean isListeningForTrigger(Player player) {
        return listeningPlayers.getOrDefault(player.getUniqueId(), false);
    }
    
    /**
     * Turning listening off removes the entry instead of storing false, so the map holds only
     * players who are listening right now.
     */
    public static void setListeningForTrigger(Player player, boolean listening) {
        if (listening) {
            listeningPlayers.put(player.getUniqueId(), true);
        } else {
            listeningPlayers.remove(player.getUniqueId());
        }
    }
    
    /**
     * Clears only the listening flags; chosen triggers are kept.
     */
    public static void clearListeningPlayers() {
        listeningPlayers.clear();
    }
}
