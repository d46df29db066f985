// Stand-in for the server API: a hopper block; each tick it takes dropped items from the block above it.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Hopper extends Container {
    public Hopper(Block block) {
        super(block, InventoryType.HOPPER, "Item Hopper");
    }
}
