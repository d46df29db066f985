/*
 * Implements a ground-slam ability. activate gates it on a per-player cooldown, and
 * performGroundStrike plays sounds, starts the shockwave, and launches and damages living entities
 * near the caster other than trusted players, then sends a confirmation. createShockwaveEffect
 * schedules one particle ring per half-block of radius, so the wave spreads outward over time.
 * Each instance registers itself as an event listener when built.
 */
package com.renmebex.abilities;

import com.renmebex.trust.TrustManager;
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
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class PowerHouseAbility implements SwordAbility, Listener {
    private static final long COOLDOWN = 30000; // 30 seconds
    private static final double DAMAGE = 6.0;
    private static final int LAUNCH_HEIGHT = 8;
    private static final int RADIUS = 15;
    /**
     * Last activation time per player in epoch milliseconds, overwritten on each use and never
     * removed here.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    
    public PowerHouseAbility(Plugin plugin) {
        this.plugin = plugin;
        // Registration happens in the constructor, so every new instance adds another listener to
        // the plugin manager.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    @Override
    public void activate(Player player) {
        // Check if on cooldown
        if (shouldApplyCooldown(player)) {
            if (isOnCooldown(player)) {
                // The countdown end is start plus 30,000 ms.
                ActionBarManager.startPersistentCooldown(plugin, player, "Ground Strike", cooldowns.get(player.getUniqueId()) + COOLDOWN);
                return;
            }
        }

        performGroundStrike(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Ground Strike", cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    
    private void performGroundStrike(Player player) {
        // This one position is the center for the sounds, the shockwave rings and the entity
        // search.
        Location location = player.getLocation();
        
        // Play dramatic effects
        player.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.5f);
        player.getWorld().playSound(location, Sound.BLOCK_GRAVEL_BREAK, 1.0f, 0.2f);
        
        // Create shockwave effect
        createShockwaveEffect(location);
        
        // Affect all entities in radius
        for (Entity entity : player.getWorld().getNearbyEntities(location, RADIUS, RADIUS, RADIUS)) {
            // getNearbyEntities takes half-extents, so the search covers a 30-block box centered
            // on the caster, which reaches farther in its corners than a 15-block sphere would.
            if (entity instanceof LivingEntity && entity != player) {
                // The launch is the unit direction away from the center with Y replaced by 1.2,
                // scaled by 4, so a target due east at the same height gets (1, 0, 0), then (1,
                // 1.2, 0), then velocity (4, 4.8, 0); velocity is set before 6.0 damage.
                LivingEntity target = (LivingEntity) entity;
                
                // Check if target is a player and trusted
                if (target instanceof Player) {
                    Player targetPlayer = (Player) target;
                    if (TrustManager.isTrusted(player, targetPlayer)) {
                        continue; // Skip trusted players
                    }
                }
                
                // Calculate direction from ground strike to entity
                Vector direction = target.getLocation().toVector().subtract(location.toVector()).normalize();
                
                // Set high vertical component for launch effect
                direction.setY(1.2);
                
                // Apply velocity for launch effect
                target.setVelocity(direction.multiply(4.0));
                
                // Apply damage
                target.damage(DAMAGE, player);
            }
        }
        
        // Sent after the loop whether or not any entity was hit.
        ActionBarManager.sendMessage(player, "§6Ground Strike §aactivated!");
    }
    
    /**
     * Radii run from 0.5 to 15 in exact half steps, 30 rings, each delayed radius times 2 ticks,
     * so ring 0.5 fires at tick 1 and ring 15 at tick 30.
     */
    private void createShockwaveEffect(Location center) {
        // Create expanding ground shockwave effect
        for (double radius = 0.5; radius <= RADIUS; radius += 0.5) {
            // The lambda needs an effectively final copy because the loop variable keeps changing.
            double currentRadius = radius;
            
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // Create ground particles in a ring
                for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 16) {
                    // Angles step by π/16, about 32 points per ring, each drawn at heights 0, 1
                    // and 2 above the center with one explosion and three flame particles.
                    double x = center.getX() + currentRadius * Math.cos(angle);
                    double z = center.getZ() + currentRadius * Math.sin(angle);
                    
                    // Stack particles vertically
                    for (double y = 0; y <= 2; y += 1) {
                        Location particleLoc = new Location(center.getWorld(), x, center.getY() + y, z);
                        center.getWorld().spawnParticle(Particle.EXPLOSION, particleLoc, 1, 0, 0, 0, 0);
                        center.getWorld().spawnParticle(Particle.FLAME, particleLoc, 3, 0.2, 0.1, 0.2, 0);
                    }
                }
            }, (long)(radius * 2)); // Stagger the waves
        }
    }
    
    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // A use at 50,000 ms blocks reuse until 80,000 ms, when the difference reaches COOLDOWN.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }
    
    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
