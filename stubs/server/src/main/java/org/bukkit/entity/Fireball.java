// Stand-in for the server API: a fireball. Each tick it moves by its velocity (no gravity); on touching a living
// entity other than its shooter, or a block, it explodes with its yield and is gone.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Fireball extends Entity {
    private LivingEntity shooter;
    private float yield = 1;
    private boolean incendiary;

    public Fireball(Location location) {
        super(EntityType.FIREBALL, location, UUID.randomUUID());
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }

    @Override
    public void tick() {
        super.tick();
        Location to = getLocation().add(getVelocity());
        teleport(to);
        boolean hit = !to.getBlock().isPassable();
        for (Entity e : getNearbyEntities(0, 0, 0)) {
            hit |= e instanceof LivingEntity && e != shooter && !e.isDead();
        }
        if (hit) {
            getWorld().createExplosion(to, yield, incendiary, true, this);
            remove();
        } else if (getTicksLived() > 1200 || to.getY() < -64 || to.getY() > 320) {
            remove();
        }
    }
}
