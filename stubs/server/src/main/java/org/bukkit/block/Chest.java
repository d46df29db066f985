// Stand-in for the server API: a single chest block.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Chest extends Container {
    public Chest(Block block) {
        super(block, InventoryType.CHEST, "Chest");
    }
}
