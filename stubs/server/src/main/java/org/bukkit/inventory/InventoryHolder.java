// Stand-in for the server API: something that owns an inventory (a player, a hopper, a chest).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
