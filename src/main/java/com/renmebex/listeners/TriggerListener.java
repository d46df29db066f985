/*
 * Captures the next input a player makes while TriggerManager marks them as listening, and stores
 * it as that player's trigger string. Each handler checks the listening flag, records a fixed
 * string, turns listening off and confirms in chat, so only the first qualifying input is taken.
 * Swap-hand, drop and interact events are cancelled so the input does not also perform its usual
 * action. Sneak, sprint and held-item changes are not cancelled and still happen.
 */
package com.renmebex.listeners;

import com.renmebex.utils.TriggerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.Plugin;

public class TriggerListener implements Listener {
    private final Plugin plugin;
    
    public TriggerListener(Plugin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (TriggerManager.isListeningForTrigger(player)) {
            // Cancelling keeps the items in the player's hands from being swapped while the key is
            // being captured.
            event.setCancelled(true);
            TriggerManager.setPlayerTrigger(player, "F");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bF key §7(Swap Hands)");
        }
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (TriggerManager.isListeningForTrigger(player)) {
            // Cancelling keeps the held item from being thrown out when Q is captured.
            event.setCancelled(true);
            TriggerManager.setPlayerTrigger(player, "Q");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bQ key §7(Drop Item)");
        }
    }
    
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // Releasing shift neither sets a trigger nor ends listening, because only the start of
        // sneaking is handled.
        if (!event.isSneaking()) return; // Only handle when starting to sneak
        
        if (TriggerManager.isListeningForTrigger(player)) {
            TriggerManager.setPlayerTrigger(player, "SHIFT");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bSHIFT key §7(Sneak)");
        }
    }

    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        // Stopping a sprint is ignored in the same way, so only starting one counts.
        if (!event.isSprinting()) return; // Only handle when starting to sprint
        
        if (TriggerManager.isListeningForTrigger(player)) {
            TriggerManager.setPlayerTrigger(player, "CTRL");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bCTRL key §7(Sprint)");
        }
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (TriggerManager.isListeningForTrigger(player)) {
            event.setCancelled(true);
            
            // Any other action, such as PHYSICAL, returns before listening is cleared, so the
            // player stays in listening mode.
            switch (event.getAction()) {
                case RIGHT_CLICK_AIR:
                case RIGHT_CLICK_BLOCK:
                    TriggerManager.setPlayerTrigger(player, "RIGHT_CLICK");
                    player.sendMessage("§aTrigger set to: §bRight Click");
                    break;
                case LEFT_CLICK_AIR:
                case LEFT_CLICK_BLOCK:
                    TriggerManager.setPlayerTrigger(player, "LEFT_CLICK");
                    player.sendMessage("§aTrigger set to: §bLeft Click");
                    break;
                default:
                    return;
            }
            
            TriggerManager.setListeningForTrigger(player, false);
        }
    }
    
    /**
     * This event fires on any change of the held hotbar slot, number keys included, and each such
     * change records SCROLL while the slot change itself goes through.
     */
    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (TriggerManager.isListeningForTrigger(player)) {
            TriggerManager.setPlayerTrigger(player, "SCROLL");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bScroll Wheel §7(Change Item)");
        }
    }
}
