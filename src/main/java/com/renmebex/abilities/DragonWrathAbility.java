/*
 * Gives one sword a cooldown-gated area attack. activate checks and records a per-player timestamp
 * in cooldowns, and createDragonBreathEffect spawns a lingering cloud at the block the player
 * looks at. It then runs a once-per-second task that damages and withers living entities near the
 * cloud, other than the caster and trusted players. The cooldown map and that repeating task are
 * the only state, and the task stops once the cloud is gone.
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
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class DragonWrathAbility implements SwordAbility {
    private static final long COOLDOWN = 20000; // 20 seconds
    private static final float DRAGON_BREATH_RADIUS = 4.0f;
    private static final int DRAGON_BREATH_DURATION = 200; // 10 seconds
    private static final double DAMAGE_PER_SECOND = 2.0;
    /**
     * Last activation time per player in epoch milliseconds; startCooldown overwrites the entry
     * and nothing in this class removes it.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    
    public DragonWrathAbility(Plugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void activate(Player player) {
        // Check if on cooldown
        if (shouldApplyCooldown(player)) {
            // AbilityManager.activateAbility returns before calling activate under this same
            // condition, so this branch only matters for direct calls, and it only reshows the
            // remaining time.
            if (isOnCooldown(player)) {
                // The end time passed on is start plus COOLDOWN, so a use at 1,000 ms shows a
                // countdown ending at 21,000 ms.
                ActionBarManager.startPersistentCooldown(plugin, player, "Dragon's Wrath", cooldowns.get(player.getUniqueId()) + COOLDOWN);
                return;
            }
        }

        createDragonBreathEffect(player);
        
        if (shouldApplyCooldown(player)) {
            // The cooldown starts only after the effect is created, and the next line reads the
            // timestamp just stored.
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Dragon's Wrath", cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }
    
    /**
     * getTargetBlock with a null set treats only air as see-through and stops at 10 blocks, so
     * looking at open sky targets the air block at that distance; the cloud sits one block above
     * the hit block.
     */
    private void createDragonBreathEffect(Player player) {
        // Get target block where player is looking
        Location location = player.getTargetBlock(null, 10).getLocation().add(0, 1, 0);
        
        // Create dragon breath effect
        player.getWorld().spawnParticle(Particle.DRAGON_BREATH, location, 100, 1, 1, 1, 0.1);
        player.getWorld().playSound(location, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
        
        // Create lingering area of effect
        AreaEffectCloud cloud = (AreaEffectCloud) player.getWorld().spawnEntity(location, EntityType.AREA_EFFECT_CLOUD);
        // Radius is in blocks and duration in ticks, so the cloud lasts 200 ticks, which is 10
        // seconds at 20 ticks per second.
        cloud.setRadius(DRAGON_BREATH_RADIUS);
        cloud.setDuration(DRAGON_BREATH_DURATION);
        cloud.setParticle(Particle.DRAGON_BREATH);
        cloud.setSource(player);
        
        // Apply damage over time to entities in cloud
        new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                // ticks counts runs, one per second, not game ticks, so the counter alone would
                // allow 200 runs; the cloud dying after its 200-tick duration, which isDead
                // reports, ends the task after about 10 runs.
                if (ticks++ >= DRAGON_BREATH_DURATION || cloud.isDead()) {
                    this.cancel();
                    return;
                }
                
                // The arguments are half-extents, so the search is a box 8 blocks wide and tall
                // around the cloud, reaching its corners and above and below the flat circle the
                // cloud shows.
                for (Entity entity : cloud.getNearbyEntities(DRAGON_BREATH_RADIUS, DRAGON_BREATH_RADIUS, DRAGON_BREATH_RADIUS)) {
                    if (entity instanceof LivingEntity && entity != player) {
                        LivingEntity target = (LivingEntity) entity;
                        
                        // Check if target is a player and trusted
                        if (target instanceof Player) {
                            Player targetPlayer = (Player) target;
                            if (TrustManager.isTrusted(player, targetPlayer)) {
                                continue; // Skip trusted players
                            }
                        }
                        
                        // Each run deals 2.0 damage credited to the caster and renews Wither II
                        // for 60 ticks; since that outlasts the 20-tick gap, wither holds while
                        // the target stays in range and lasts about 3 seconds after.
                        target.damage(DAMAGE_PER_SECOND, player);
                        target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 1));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run once per second
    }
    
    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // A use at 100,000 ms stays on cooldown through 119,999; at 120,000 the difference equals
        // COOLDOWN and the check turns false.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }
    
    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
