// Stand-in for the server API: a player clicked a raw slot of a view; cancelling leaves the items as they were.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slotAt(rawSlot);
    }

    public Inventory getClickedInventory() {
        return inventoryAt(rawSlot);
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
