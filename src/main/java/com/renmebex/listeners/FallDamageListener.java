/*
 * Cancels fall damage for a player whose main-hand item is named as the Skyfall Blade; every other
 * damage cause and every other entity is left alone.
 */
package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Skyfall Blade in the main hand makes its holder immune to fall damage.
 */
public class FallDamageListener implements Listener {

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // The length check keeps substring(2) from throwing on a one-character name; the first two
        // characters, a color code, are skipped before comparing.
        if (heldItem != null && heldItem.hasItemMeta() && heldItem.getItemMeta().hasDisplayName() &&
            heldItem.getItemMeta().getDisplayName().length() >= 2 &&
            heldItem.getItemMeta().getDisplayName().substring(2).equals(CelestialSword.SKYFALL_BLADE.getDisplayName())) {
            event.setCancelled(true);
        }
    }
}
