/*
 * Implements a leap ability that throws the player upward and then runs a per-tick task to follow
 * the flight. The task records the greatest vertical speed seen, and on landing it sets off an
 * explosion and distance-scaled damage that grow with that speed. Three maps keyed by player UUID
 * hold the state: cooldowns stores the last use, inFlight marks a running flight, and
 * maxVelocities stores the peak speed. The flight task removes both flight entries when it ends.
 * As with the other abilities, a 30-second reuse limit applies only when cooldowns are enabled for
 * the player.
 */
package com.renmebex.abilities;

import com.renmebex.utils.ActionBarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SkyfallAbility implements SwordAbility {
    private static final long COOLDOWN = 30000;
    private static final double LAUNCH_POWER = 2.5;
    private static final double BASE_EXPLOSION_RADIUS = 8.0;
    private static final double BASE_EXPLOSION_DAMAGE = 15.0;
    /**
     * Caps velocityMultiplier, so damage is at most 15 × 4 = 60, the radius at most 8 × 2.5 = 20,
     * and the explosion power at most 4.
     */
    private static final double MAX_VELOCITY_MULTIPLIER = 3.0;
    /**
     * Converts the peak vertical speed into the multiplier; for example, a peak of 2.5 blocks per
     * tick gives 1.25.
     */
    private static final double VELOCITY_DAMAGE_FACTOR = 0.5;
    private static final float BASE_EXPLOSION_POWER = 2.0f;
    private static final float MAX_EXPLOSION_POWER = 4.0f;

    private final Map<UUID, Long> cooldowns;
    private final Plugin plugin;
    /**
     * A key's presence marks a running flight, and the task tests for presence. The stored value
     * is read only in the landing test.
     */
    private final Map<UUID, Boolean> inFlight;
    private final Map<UUID, Double> maxVelocities;

    public SkyfallAbility(Plugin plugin) {
        this.cooldowns = new HashMap<>();
        this.plugin = plugin;
        this.inFlight = new HashMap<>();
        this.maxVelocities = new HashMap<>();
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Skyfall", cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        launchPlayer(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Skyfall", cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    private void launchPlayer(Player player) {
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 50, 0.5, 0.5, 0.5, 0.1);

        // The horizontal part is half the look direction, and Y is then replaced outright by 2.5,
        // so the launch goes upward even when the player looks down.
        Vector velocity = player.getLocation().getDirection().multiply(0.5).setY(LAUNCH_POWER);
        player.setVelocity(velocity);
        inFlight.put(player.getUniqueId(), true);
        // Starting the peak at 0 means the landing multiplier depends only on speeds seen during
        // this flight's ticks.
        maxVelocities.put(player.getUniqueId(), 0.0);

        new BukkitRunnable() {
            private int ticks = 0;
            private boolean hasLanded = false;
            // Set on the first tick that finds the player off the ground, and never reset
            // afterwards.
            private boolean hasLeftGround = false;

            @Override
            public void run() {
                // Stops after about 400 ticks (20 seconds), on logout, or once another flight task
                // of this player has landed, with no landing effect. The maps are cleared in all cases.
                if (!player.isOnline() || ticks++ > 400 || !inFlight.containsKey(player.getUniqueId())) {
                    inFlight.remove(player.getUniqueId());
                    maxVelocities.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                // Track maximum vertical speed
                double currentVelocity = Math.abs(player.getVelocity().getY());
                // The get cannot return null here, because the check above confirmed the inFlight
                // key, and both keys are always put and removed together.
                if (currentVelocity > maxVelocities.get(player.getUniqueId())) {
                    maxVelocities.put(player.getUniqueId(), currentVelocity);
                }

                // Landing means back on the ground, or a non-passable block 0.1 below the feet, after
                // having left it, so the launch spot does not count. The hasLanded flag and cancel()
                // make the effect fire only once.
                boolean grounded = player.isOnGround() || isNearGround(player);
                hasLeftGround |= !grounded;
                if (hasLeftGround && inFlight.get(player.getUniqueId()) && grounded && !hasLanded) {
                    hasLanded = true;
                    createLandingEffect(player);
                    inFlight.remove(player.getUniqueId());
                    maxVelocities.remove(player.getUniqueId());
                    cancel();
                } else {
                    // While the player is still in flight, a small cloud trail is drawn each tick.
                    player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 5, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private boolean isNearGround(Player player) {
        Location loc = player.getLocation();
        // Checks the block 0.1 below the feet; a non-passable block there counts as ground even
        // while isOnGround is still false.
        return !loc.subtract(0, 0.1, 0).getBlock().isPassable();
    }

    private void createLandingEffect(Player player) {
        Location landingLoc = player.getLocation();

        // Calculate scaling factors based on maximum vertical speed during flight
        double velocityMultiplier = Math.min(maxVelocities.get(player.getUniqueId()) * VELOCITY_DAMAGE_FACTOR, MAX_VELOCITY_MULTIPLIER);
        double finalDamage = BASE_EXPLOSION_DAMAGE * (1 + velocityMultiplier);
        double finalRadius = BASE_EXPLOSION_RADIUS * (1 + (velocityMultiplier * 0.5));
        float explosionPower = BASE_EXPLOSION_POWER + (float) (velocityMultiplier * (MAX_EXPLOSION_POWER - BASE_EXPLOSION_POWER) / MAX_VELOCITY_MULTIPLIER);

        // Visual effects
        player.getWorld().spawnParticle(Particle.EXPLOSION, landingLoc, 30, 3.0, 0, 3.0, 0.1);
        player.getWorld().spawnParticle(Particle.FLAME, landingLoc, 50, 3.0, 0, 3.0, 0.1);
        player.getWorld().spawnParticle(Particle.CRIT, landingLoc, 100, 3.0, 0, 3.0, 0.1);

        player.getWorld().playSound(landingLoc, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.5f);

        // Create actual explosion with scaled power
        player.getWorld().createExplosion(landingLoc, explosionPower, true, true, player);

        // Apply scaled damage to nearby entities
        for (Entity entity : player.getWorld().getNearbyEntities(landingLoc, finalRadius, finalRadius, finalRadius)) {
            if (entity instanceof LivingEntity target && entity != player) {
                double distance = target.getLocation().distance(landingLoc);
                // Example: with a radius of 12 and finalDamage of 30, a target 6 blocks away takes
                // 30 × 0.5 = 15.
                double damage = finalDamage * (1 - (distance / finalRadius)); // Damage falloff based on distance
                target.damage(Math.max(1, damage), player);

                // Apply knockback scaled with velocity
                Vector knockback = target.getLocation().subtract(landingLoc).toVector().normalize()
                        .multiply(1.5 + velocityMultiplier);
                target.setVelocity(knockback);
            }
        }

        // Shows the full multiplier; for example, 1 + 1.0 prints as 2.0x.
        String multiplierText = String.format("%.1fx", 1 + velocityMultiplier);
        ActionBarManager.sendMessage(player, "§6Skyfall Impact! §e(Damage Multiplier: " + multiplierText + ")");
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // Same rule as the other abilities: the ability is ready once 30000 ms or more have passed
        // since the stored time.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
