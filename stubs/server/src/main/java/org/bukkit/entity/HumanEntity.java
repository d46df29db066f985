// Stand-in for the server API: a player's body: inventory, cursor and the inventory view that is open.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView ownView = new InventoryView(new CraftingInventory(this, InventoryType.CRAFTING, "Crafting"), this, "Crafting");
    private InventoryView openView;
    private ItemStack cursor;

    protected HumanEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view; the player's own inventory view when nothing else is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : ownView;
    }

    /** Closes what is open first (firing InventoryCloseEvent), then opens the inventory under its title. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this, inventory.getTitle());
        return openView;
    }

    /** Fires InventoryCloseEvent for the open view, then closes it; the cursor stack goes back to the inventory. */
    public void closeInventory() {
        if (openView != null) {
            getServer().getPluginManager().callEvent(new InventoryCloseEvent(openView));
            openView = null;
        }
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(rest -> getWorld().dropItem(getLocation(), rest));
            cursor = null;
        }
    }

    /** The cursor stack (itself), or an air stack. */
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }
}
