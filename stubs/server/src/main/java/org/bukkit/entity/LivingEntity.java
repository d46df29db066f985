// Stand-in for the server API: an entity with health, damage and potion effects (a zombie is a plain LivingEntity).
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {
    private double health = 20;
    private double maxHealth = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected LivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public double getHealth() {
        return health;
    }

    /** Between 0 and the maximum; 0 kills. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
        if (health == 0 && !isDead()) {
            die();
        }
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    /** Damage of cause CUSTOM. */
    public void damage(double amount) {
        damage(new EntityDamageEvent(this, DamageCause.CUSTOM, amount));
    }

    /** Damage of cause ENTITY_ATTACK from the source (CUSTOM without one). */
    public void damage(double amount, Entity source) {
        damage(source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount));
    }

    /** Fires the event and, unless it is cancelled, takes its damage off the health (not below 0). */
    public void damage(EntityDamageEvent event) {
        if (isDead()) {
            return;
        }
        getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            setHealth(Math.max(0, health - event.getDamage()));
        }
    }

    /** A living entity that dies leaves the world; a player stays (see Player). */
    protected void die() {
        remove();
    }

    /** Adds the effect unless one of the type is already stronger, or as strong and longer. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration())) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public double getEyeHeight() {
        return getType().height * 0.85;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /**
     * The first block along the look direction (from the eyes) that is not transparent (air when the set is
     * null), or the block at the maximum distance.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Location at = eye.clone();
        for (int i = 0; i < Math.min(maxDistance, 120) * 20; i++) {
            at.add(step);
            Material type = at.getBlock().getType();
            if (transparent == null ? !type.isAir() : !transparent.contains(type)) {
                return at.getBlock();
            }
        }
        return at.getBlock();
    }

    /** Effects run out as ticks pass. */
    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
