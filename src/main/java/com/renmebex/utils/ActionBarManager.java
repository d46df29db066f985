/*
 * Draws ability cooldowns on a player's action bar. startPersistentCooldown schedules a task that
 * repeats every tick, recomputes the seconds left and calls showCooldown; when time runs out, the
 * task stops itself and shows a ready message. Task IDs are kept per player so that a new start or
 * a stop cancels the old task.
 */
package com.renmebex.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ActionBarManager {
    private static final Map<UUID, Integer> cooldownTasks = new HashMap<>();

    public static void showCooldown(Player player, String swordName, long remainingCooldown) {
        int barLength = 20;
        // The bar fills one segment per remaining second, up to 20. For example, 7 seconds gives
        // ceil(7 / 20.0 * 20) = 7 filled segments, while 25 gives 25, which fills all 20.
        int filledBars = (int) Math.ceil(remainingCooldown / 20.0 * barLength);

        StringBuilder cooldownBar = new StringBuilder("§c");
        for (int i = 0; i < barLength; i++) {
            // Filled segments inherit the leading §c red. Each empty one carries its own §7 gray,
            // and once gray starts nothing switches back.
            cooldownBar.append(i < filledBars ? "█" : "§7█");
        }

        String message = String.format("§6%s §7[%s§7] §c%ds", swordName, cooldownBar.toString(), remainingCooldown);
        player.sendActionBar(Component.text(message));
    }

    public static void startPersistentCooldown(Plugin plugin, Player player, String swordName, long endTime) {
        UUID playerId = player.getUniqueId();
        
        // Cancels any earlier task for this player first, so only one bar updates at a time.
        stopPersistentCooldown(player);
        
        // Runs on the main thread with no initial delay and a period of one tick.
        int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            // Counts whole seconds, rounded down: 1500 ms left shows 1, and anything under 1000 ms
            // counts as done.
            long remainingCooldown = (endTime - System.currentTimeMillis()) / 1000;
            
            if (remainingCooldown <= 0) {
                stopPersistentCooldown(player);
                player.sendActionBar(Component.text(String.format("§a%s is ready!", swordName)));
            } else {
                showCooldown(player, swordName, remainingCooldown);
            }
        }, 0L, 1L);
        
        // Storing the ID is what lets the task cancel itself later through stopPersistentCooldown.
        cooldownTasks.put(playerId, taskId);
    }

    public static void stopPersistentCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        if (cooldownTasks.containsKey(playerId)) {
            Bukkit.getScheduler().cancelTask(cooldownTasks.get(playerId));
            cooldownTasks.remove(playerId);
        }
    }

    public static void sendMessage(Player player, String message) {
        player.sendActionBar(Component.text(message));
    }
}
