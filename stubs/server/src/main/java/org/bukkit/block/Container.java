// Stand-in for the server API: a block that holds an inventory.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    protected Container(Block block, InventoryType type, String title) {
        super(block);
        inventory = new Inventory(this, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
