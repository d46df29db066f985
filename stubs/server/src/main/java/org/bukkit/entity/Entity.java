// Stand-in for the server API: something in a world, with location, velocity, fall distance and an on-ground flag.
// There is no physics: velocity is only kept (fireballs fly), and the ground flag is what was last set.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public abstract class Entity extends CommandSender {
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private boolean onGround = true;
    private float fallDistance;
    private int fireTicks;
    private int ticksLived;
    boolean dead;

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    @Override
    public String getName() {
        String n = type.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Server getServer() {
        return getWorld().getServer();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isOnGround() {
        return onGround;
    }

    /** Driver: the stand-in has no physics, so tests and the host say when an entity is on the ground. */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public void setTicksLived(int ticks) {
        ticksLived = ticks;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public BoundingBox getBoundingBox() {
        double w = type.width / 2;
        return new BoundingBox(location.getX() - w, location.getY(), location.getZ() - w,
                location.getX() + w, location.getY() + type.height, location.getZ() + w);
    }

    /** The other entities whose boxes meet this entity's box grown by x, y and z. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        BoundingBox box = getBoundingBox().expand(x, y, z);
        List<Entity> list = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) {
            if (e != this && e.getBoundingBox().overlaps(box)) {
                list.add(e);
            }
        }
        return list;
    }

    /** One server tick of this entity. */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity e && e.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + " at " + location.getX() + "," + location.getY() + "," + location.getZ() + "}";
    }
}
