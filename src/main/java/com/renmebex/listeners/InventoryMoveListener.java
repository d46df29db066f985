package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * Limits each player to one celestial sword unless they hold the multisword permission. Clicks and
 * drags that would add a sword are blocked.
 */
public class InventoryMoveListener implements Listener {
    private final SwordTracker swordTracker;
    /**
     * PermissionDefault.FALSE means nobody has it by default, operators included, until it is
     * granted.
     */
    private static final Permission MULTI_SWORD_PERMISSION = new Permission(
        "renmebex.multisword",
        "Allows players to hold more than one celestial sword",
        PermissionDefault.FALSE
    );

    public InventoryMoveListener(SwordTracker swordTracker) {
        this.swordTracker = swordTracker;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Skip if it's a GUI click
        String title = event.getView().getTitle();
        // Only the exact title "Available Celestial Swords" is skipped. Titles that merely start
        // with it, and "Choose Your Sword", still go through the checks below.
        if (title.equals("Celestial Swords Recipes") || 
            title.equals("Available Celestial Swords") ||
            title.endsWith("Recipe")) {
            return;
        }

        // Check both the clicked item and the cursor item
        ItemStack clickedItem = event.getCurrentItem();

        // Check if either item is a celestial sword and if player already has one
        if (clickedItem != null && isCelestialSword(clickedItem) && 
            !player.hasPermission(MULTI_SWORD_PERMISSION) && 
            hasOtherCelestialSword(player, clickedItem, event.getClickedInventory() instanceof PlayerInventory)) {
            // A refused click is answered once, so the cursor is not checked after it.
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
            return;
        }

        ItemStack cursorItem = event.getCursor();
        if (cursorItem != null && isCelestialSword(cursorItem) && 
            !player.hasPermission(MULTI_SWORD_PERMISSION) && 
            hasOtherCelestialSword(player, cursorItem, false)) {
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // The old cursor is the stack being spread across slots by the drag.
        ItemStack draggedItem = event.getOldCursor();
        if (draggedItem != null && isCelestialSword(draggedItem) && 
            !player.hasPermission(MULTI_SWORD_PERMISSION) && 
            hasOtherCelestialSword(player, draggedItem, false)) {
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
        }
    }

    private boolean isCelestialSword(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return false;
        }
        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        return CelestialSword.getByName(itemName) != null;
    }

    /**
     * Returns true if the inventory holds a different sword type, or another stack of the moved
     * type. One stack of the same type is allowed only when the moved stack is itself in the
     * contents (inInventory). Examples: moving A from the inventory {A} gives false, from a chest
     * or the cursor true; {A, B} gives true; {A, A} gives true.
     */
    private boolean hasOtherCelestialSword(Player player, ItemStack movedItem, boolean inInventory) {
        if (movedItem == null || !isCelestialSword(movedItem)) {
            // Not a celestial sword, so just look for any celestial sword other than this item
            for (ItemStack item : player.getInventory().getContents()) {
                // "==" compares by reference, so only that exact stack object is skipped. An equal
                // copy still counts.
                if (item == null || item == movedItem) continue;
                if (isCelestialSword(item)) {
                    return true;
                }
            }
            return false;
        }

        // Get the name of the sword we're moving
        String movedSwordName = movedItem.getItemMeta().getDisplayName().substring(2);
        CelestialSword movedSword = CelestialSword.getByName(movedSwordName);

        // Count how many of the same sword they're trying to have
        int sameTypeCount = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            if (isCelestialSword(item)) {
                String itemName = item.getItemMeta().getDisplayName().substring(2);
                CelestialSword itemSword = CelestialSword.getByName(itemName);
                
                // Enum identity: a null lookup never happens here because isCelestialSword already
                // matched the name.
                if (itemSword != movedSword) {
                    return true; // They have a different celestial sword
                }
                if (itemSword == movedSword) {
                    sameTypeCount++;
                }
            }
        }

        // Another copy of the same sword in the inventory also counts as another sword
        return sameTypeCount > (inInventory ? 1 : 0);
    }
}
