package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;

import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Stops celestial swords from being put into block containers (chests, barrels, shulker boxes...).
 * The player's own inventory, the workbench and the plugin's menus have no container holder.
 */
public class ContainerProtectionListener implements Listener {

    /**
     * Covers a sword placed from the cursor or swapped from the hotbar by a number key into a
     * container slot, and a sword shift-clicked in from the player's inventory.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(event.getWhoClicked() instanceof Player player) || !isContainer(top)) {
            return;
        }

        boolean intoContainer = top.equals(event.getClickedInventory())
                ? isCelestialSword(event.getCursor()) || event.getHotbarButton() >= 0
                        && isCelestialSword(player.getInventory().getItem(event.getHotbarButton()))
                : event.isShiftClick() && isCelestialSword(event.getCurrentItem());
        if (intoContainer) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in containers.");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(event.getWhoClicked() instanceof Player player) || !isContainer(top)) {
            return;
        }

        // Raw slots below the top inventory's size belong to the container.
        if (isCelestialSword(event.getOldCursor()) && event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in containers.");
        }
    }

    private boolean isContainer(Inventory inventory) {
        return inventory.getHolder() instanceof Container || inventory.getHolder() instanceof DoubleChest;
    }

    /**
     * Identification relies only on the display name minus its first two characters.
     */
    private boolean isCelestialSword(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return false;
        }

        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        return CelestialSword.getByName(itemName) != null;
    }
}
