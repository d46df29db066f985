// Stand-in for the server API: what a player has open: a top inventory over the player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return top.getType();
    }

    /** The stack on the player's cursor. */
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    public void close() {
        player.closeInventory();
    }
}
