// Stand-in for the server API: two chests side by side, sharing one 54-slot inventory.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, InventoryType.CHEST, 54, "Large Chest");

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
