/*
 * Launches an incendiary fireball from the player's eyes when activated. A per-tick task then
 * waits for the fireball to die and adds a second explosion at its last position, with area damage
 * and burning. Cooldowns are last-use timestamps in milliseconds, kept per player UUID in an
 * in-memory map and shown through a persistent action-bar countdown. Each instance registers
 * itself as a listener when constructed and cancels any explosion damage to a player who holds the
 * Phoenix Talon in the main hand.
 */
package com.renmebex.abilities;

import com.renmebex.models.CelestialSword;
import com.renmebex.trust.TrustManager;
import com.renmebex.utils.ActionBarManager;
import com.renmebex.utils.ParticleEffectManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PhoenixTalonAbility implements SwordAbility, Listener {
    private static final long COOLDOWN = 20000; // 20 seconds in milliseconds
    /**
     * This is used both as the fireball's yield and as the power of the follow-up explosion, so
     * changing it changes both blasts.
     */
    private static final float EXPLOSION_POWER = 3.45f;
    /**
     * Applied once to each eligible living entity found in the impact box.
     */
    private static final double FIRE_DAMAGE = 8.0;
    private static final int FIRE_DURATION = 100; // 5 seconds in ticks
    
    /**
     * Keyed by UUID rather than Player, so a cooldown still applies if the player rejoins during
     * the same server run.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    private final ParticleEffectManager particleEffectManager;
    
    public PhoenixTalonAbility(Plugin plugin) {
        this.plugin = plugin;
        this.particleEffectManager = new ParticleEffectManager(plugin);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void activate(Player player) {
        // When shouldApplyCooldown is false, the cooldown is neither checked nor recorded, so the
        // ability fires on every activation.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            // The end time is last use plus COOLDOWN, so a use at 1,000,000 ms gives 1,020,000 ms.
            // The get cannot be null here, because isOnCooldown is true only for a stored entry.
            ActionBarManager.startPersistentCooldown(plugin, player, "Phoenix Talon", cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        // Play particle effect
        particleEffectManager.playPhoenixTalonEffect(player);
        
        // Launch fireball
        launchFireball(player);
        
        // Start cooldown after fireball is launched
        if (shouldApplyCooldown(player)) {
            // The timestamp is taken after the launch, so the 20-second window starts once the
            // fireball is already out.
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Phoenix Talon", cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }
    
    private void launchFireball(Player player) {
        Location loc = player.getEyeLocation();
        Vector direction = loc.getDirection();
        
        Fireball fireball = player.getWorld().spawn(loc, Fireball.class);
        fireball.setShooter(player);
        fireball.setYield(EXPLOSION_POWER);
        fireball.setIsIncendiary(true);
        // multiply changes the unit direction vector in place, giving a speed of 2 blocks per tick
        // along the look direction.
        fireball.setVelocity(direction.multiply(2));
        
        // Play launch effects
        player.getWorld().playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.5f);
        player.getWorld().spawnParticle(Particle.FLAME, loc, 20, 0.5, 0.5, 0.5, 0.1);
        
        // Track fireball for explosion
        new BukkitRunnable() {
            @Override
            public void run() {
                // isDead is also true when the fireball is removed without hitting anything, and
                // in that case the effect still fires at its last location.
                if (fireball.isDead()) {
                    // Create explosion effect at fireball's location when it impacts
                    Location impactLoc = fireball.getLocation();
                    createExplosionEffect(impactLoc, player);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }
    
    private void createExplosionEffect(Location location, Player shooter) {
        // The arguments enable both fire and block breaking, with the shooter as the source. This
        // explosion comes on top of the fireball's own yield explosion.
        location.getWorld().createExplosion(location, EXPLOSION_POWER, true, true, shooter);
        location.getWorld().spawnParticle(Particle.EXPLOSION, location, 10, 1, 1, 1, 0.1);
        location.getWorld().spawnParticle(Particle.FLAME, location, 50, 2, 2, 2, 0.1);
        location.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.5f);
        
        // Damage and ignite entities in the area
        for (Entity entity : location.getWorld().getNearbyEntities(location, 5, 5, 5)) {
            if (entity instanceof LivingEntity && entity != shooter) {
                LivingEntity target = (LivingEntity) entity;
                // Non-player living entities always take the damage and fire. Players are spared
                // only when TrustManager reports them as trusted by the shooter.
                if (!(target instanceof Player && TrustManager.isTrusted(shooter, (Player) target))) {
                    target.damage(FIRE_DAMAGE, shooter);
                    target.setFireTicks(FIRE_DURATION);
                }
            }
        }
    }
    
    private void applyFireResistance(Player player) {
        // Integer.MAX_VALUE ticks makes the effect last indefinitely, and the two false flags turn
        // off its ambient and particle display.
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        ActionBarManager.sendMessage(player, "§6Phoenix Talon grants you fire resistance!");
    }
    
    public void removeFireResistance(Player player) {
        // This removes fire resistance whatever its source, including one from an ordinary potion.
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // With a last use at 1,000,000 ms and a current time of 1,015,000 ms, the difference is
        // 15,000, which is below 20,000, so the player is still cooling down. At 1,020,000 ms the
        // difference equals COOLDOWN and the result is false.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
    
    @EventHandler
    public void onExplosionDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        // Only entity and block explosions pass this point; all other damage causes are left
        // alone.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION &&
            event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            return;
        }
        
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // The first two characters, such as a leading §6 colour code, are skipped before the name
        // is compared; a shorter name is no sword. The sword must be in the main hand.
        if (heldItem != null && heldItem.hasItemMeta() && heldItem.getItemMeta().hasDisplayName() &&
            heldItem.getItemMeta().getDisplayName().length() >= 2 &&
            heldItem.getItemMeta().getDisplayName().substring(2).equals(CelestialSword.PHOENIX_TALON.getDisplayName())) {
            // This cancels damage from any explosion, not only this sword's fireballs, as long as
            // the sword is held in the main hand at the moment of damage.
            event.setCancelled(true);
            
            // Add visual and sound effects when explosion damage is blocked
            player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 10, 0.5, 0.5, 0.5, 0.1);
            // The sound is played only to this player, while the flame particles above are visible
            // to everyone in the world.
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.0f);
        }
    }
}
