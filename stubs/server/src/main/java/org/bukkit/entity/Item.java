// Stand-in for the server API: a dropped item stack on the ground; it despawns after 6000 ticks (5 minutes).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;
    private int pickupDelay = 10;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, location, UUID.randomUUID());
        this.stack = stack.clone();
    }

    /** The stack itself: changing it changes the item on the ground. */
    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    /** Fires ItemDespawnEvent at 6000 ticks; a cancelled despawn starts the count again. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        if (getTicksLived() >= 6000) {
            ItemDespawnEvent event = new ItemDespawnEvent(this, getLocation());
            getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                setTicksLived(0);
            } else {
                remove();
            }
        }
    }
}
