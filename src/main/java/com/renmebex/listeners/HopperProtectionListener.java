/*
 * Stops hoppers from picking up dropped celestial swords. A sword is recognised when its display
 * name, minus its first two characters, names a CelestialSword. HIGHEST priority lets this cancel
 * take effect after lower-priority listeners.
 */
package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;

import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;

public class HopperProtectionListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // Check if the destination inventory is a hopper
        if (event.getInventory().getHolder() instanceof Hopper) {
            ItemStack item = event.getItem().getItemStack();
            
            // If it's a celestial sword, prevent the hopper from picking it up
            if (isCelestialSword(item)) {
                event.setCancelled(true);
            }
        }
    }

    private boolean isCelestialSword(ItemStack item) {
        // An item without a display name, or with one shorter than two characters, is not a sword;
        // this also keeps substring(2) from throwing.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return false;
        }
        
        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        return CelestialSword.getByName(itemName) != null;
    }
}
