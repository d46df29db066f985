// Stand-in for the server API: a dropped item is about to despawn.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Signals that a dropped item is about to despawn; it extends Event directly rather than Bukkit's
 * EntityEvent.
 */
public class ItemDespawnEvent extends Event implements Cancellable {
    private final Item item;
    private final Location location;
    private boolean cancelled;

    public ItemDespawnEvent(Item despawnee, Location location) {
        this.item = despawnee;
        this.location = location;
    }

    public Item getEntity() {
        return item;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
