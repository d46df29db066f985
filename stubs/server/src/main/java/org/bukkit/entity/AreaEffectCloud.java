// Stand-in for the server API: a lingering cloud of a radius that lasts its duration in ticks.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.util.BoundingBox;

public class AreaEffectCloud extends Entity {
    private float radius = 3;
    private int duration = 600;
    private Particle particle;
    private LivingEntity source;

    public AreaEffectCloud(Location location) {
        super(EntityType.AREA_EFFECT_CLOUD, location, UUID.randomUUID());
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public <T> void setParticle(Particle particle, T data) {
        // The data argument is ignored here, unlike Bukkit, which keeps it with the particle.
        this.particle = particle;
    }

    public void setSource(LivingEntity source) {
        this.source = source;
    }

    @Override
    public BoundingBox getBoundingBox() {
        Location l = getLocation();
        return new BoundingBox(l.getX() - radius, l.getY(), l.getZ() - radius, l.getX() + radius, l.getY() + 0.5, l.getZ() + radius);
    }

    @Override
    public void tick() {
        super.tick();
        if (getTicksLived() >= duration) {
            remove();
        }
    }
}
