// Stand-in for the server API: a player takes the result of the view's crafting grid; cancelling keeps it there.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryInteractEvent {
    public CraftItemEvent(InventoryView view) {
        super(view);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }

    /** The result-slot stack. */
    public ItemStack getCurrentItem() {
        return getInventory().getResult();
    }

    public void setCurrentItem(ItemStack item) {
        getInventory().setResult(item);
    }
}
