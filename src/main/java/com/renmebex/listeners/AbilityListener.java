package com.renmebex.listeners;

import com.renmebex.abilities.AbilityManager;
import com.renmebex.models.CelestialSword;
import com.renmebex.utils.TriggerManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Fires the held sword's ability when a player presses their trigger key (TriggerManager), and
 * cancels what the key would otherwise do. Players choosing a trigger are left to TriggerListener.
 */
public class AbilityListener implements Listener {
    private final Plugin plugin;
    private final AbilityManager abilityManager;

    public AbilityListener(Plugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (activate(player, "F", player.getInventory().getItemInMainHand())) {
            event.setCancelled(true);
        }
    }

    /**
     * Runs first, so the other drop handlers see the press cancelled. The stack has already left
     * the hand and the server puts a cancelled drop back after the handlers, so the ability fires
     * on the next tick, with the sword in hand again.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        CelestialSword sword = triggeredSword(player, "Q", event.getItemDrop().getItemStack());
        if (sword != null) {
            event.setCancelled(true);
            Bukkit.getScheduler().runTask(plugin, () -> abilityManager.activateAbility(player, sword));
        }
    }

    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (event.isSneaking() && activate(player, "SHIFT", player.getInventory().getItemInMainHand())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        if (event.isSprinting() && activate(player, "CTRL", player.getInventory().getItemInMainHand())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // A right click fires once per hand; only the main hand counts.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        Action action = event.getAction();
        String trigger = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK ? "RIGHT_CLICK"
                : action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK ? "LEFT_CLICK" : null;
        if (trigger != null && activate(player, trigger, player.getInventory().getItemInMainHand())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // The slot has not changed yet, so the sword is still in the previous slot.
        if (activate(player, "SCROLL", player.getInventory().getItem(event.getPreviousSlot()))) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns true when the key is the player's trigger and the item is a celestial sword, after
     * activating its ability.
     */
    private boolean activate(Player player, String key, ItemStack item) {
        CelestialSword sword = triggeredSword(player, key, item);
        if (sword == null) {
            return false;
        }

        abilityManager.activateAbility(player, sword);
        return true;
    }

    /**
     * The item's sword when the key is the player's trigger, else null.
     */
    private CelestialSword triggeredSword(Player player, String key, ItemStack item) {
        if (TriggerManager.isListeningForTrigger(player) || !TriggerManager.getPlayerTrigger(player).equals(key)) {
            return null;
        }

        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return null;
        }

        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        return CelestialSword.getByName(itemName);
    }
}
