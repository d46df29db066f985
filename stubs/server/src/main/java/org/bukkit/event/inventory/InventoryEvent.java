// Stand-in for the server API: the base of the events about an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    private final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    /**
     * Raw slots number the top inventory first (0 .. size-1), then the player's inventory: its
     * main rows 9..35 next, its hotbar 0..8 last. A negative raw slot (outside the window) is in none.
     */
    Inventory inventoryAt(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    int slotAt(int rawSlot) {
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int bottom = rawSlot - topSize;
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }
}
