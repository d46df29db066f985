// Stand-in for the server API: an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Carries the damage an entity is about to take; unlike Bukkit, this stub has no setDamage.
 */
public class EntityDamageEvent extends Event implements Cancellable {
    private final Entity entity;
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        this.entity = damagee;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum DamageCause {
        ENTITY_ATTACK, FALL, LAVA, BLOCK_EXPLOSION, ENTITY_EXPLOSION, LIGHTNING, CUSTOM
    }
}
