// Stand-in for the server API: a player dragged the cursor stack over raw slots; newItems is what each slot would hold.
package org.bukkit.event.inventory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        super(view);
        this.oldCursor = oldCursor;
        this.newItems = newItems;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    /** The new items by raw slot. */
    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
    }

    /** The dragged-over slots, each as a slot of the inventory it belongs to. */
    public Set<Integer> getInventorySlots() {
        Set<Integer> slots = new LinkedHashSet<>();
        for (int raw : newItems.keySet()) {
            slots.add(slotAt(raw));
        }
        return slots;
    }
}
