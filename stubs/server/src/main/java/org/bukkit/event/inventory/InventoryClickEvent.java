// Stand-in for the server API: a player clicked a raw slot of a view; cancelling leaves the items as they were.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick) {
        this(view, rawSlot, shiftClick, -1);
    }

    /** A number key pressed over the raw slot swaps it with that hotbar slot (0-8). */
    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.hotbarButton = hotbarButton;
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

    /** The number key's hotbar slot, or -1 when no number key was pressed. */
    public int getHotbarButton() {
        return hotbarButton;
    }
}
