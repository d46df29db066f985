/*
 * Cancels a right-click on an item frame while either hand holds a celestial sword, and tells the
 * player why. A sword is recognised when its display name, minus its two-character color prefix,
 * names a CelestialSword.
 */
package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;

import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class ItemFrameProtectionListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // Right-clicks on any entity other than an item frame are left alone.
        if (!(event.getRightClicked() instanceof ItemFrame || event.getRightClicked() instanceof GlowItemFrame)) {
            return;
        }

        // Check main hand item
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // The main hand is checked first, and the method returns on a match, so the player gets
        // only one message.
        if (itemInHand != null && isCelestialSword(itemInHand)) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in item frames.");
            return;
        }

        // Check off hand item
        ItemStack itemInOffHand = player.getInventory().getItemInOffHand();
        // The off hand is checked even when the main hand holds some other item, so any frame
        // interaction is refused while an off-hand sword is held, not only placing one.
        if (itemInOffHand != null && isCelestialSword(itemInOffHand)) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in item frames.");
        }
    }

    private boolean isCelestialSword(ItemStack item) {
        // The length check keeps substring(2) from failing on very short names.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return false;
        }
        
        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        return CelestialSword.getByName(itemName) != null;
    }
}
