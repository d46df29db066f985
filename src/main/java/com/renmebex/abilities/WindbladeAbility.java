/*
 * Performs a dash ability: the player is launched along their look direction with a fixed lift,
 * with a sound, cloud and firework particles and a Speed effect. A per-player map keyed by UUID
 * holds each last use time in milliseconds. activate reads that time through isOnCooldown, writes
 * it through startCooldown, and reports the cooldown end (start time plus COOLDOWN) to the action
 * bar.
 */
package com.renmebex.abilities;

import com.renmebex.utils.ActionBarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class WindbladeAbility implements SwordAbility {
    private static final long COOLDOWN = 5000L;
    private static final double DASH_POWER = 1.5;
    private static final double DASH_Y_POWER = 0.5;
    private final Map<UUID, Long> cooldowns;
    private final Plugin plugin;

    public WindbladeAbility(Plugin plugin) {
        this.cooldowns = new HashMap<>();
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        // A blocked attempt only shows the remaining time and leaves the entry alone. The get
        // cannot be null here, because isOnCooldown is true only when an entry exists.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Wind Blade",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        performDash(player);
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Wind Blade",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    private void performDash(Player player) {
        // Create the dash vector
        Vector direction = player.getLocation().getDirection();
        // setY replaces the vertical part rather than scaling it, so the lift is always 0.5.
        // Looking level along x, (1, 0, 0) becomes (1.5, 0, 0) and then (1.5, 0.5, 0); looking
        // straight down still ends at (0, 0.5, 0).
        direction.multiply(DASH_POWER)
                .setY(DASH_Y_POWER);

        // Apply the velocity
        player.setVelocity(direction);

        // Sound and particle effects
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 2.0f);
        spawnDashParticles(player.getLocation());

        // Apply a speed effect with unlimited duration
        applySpeedEffect(player);
    }

    private void spawnDashParticles(Location location) {
        location.getWorld().spawnParticle(
                Particle.CLOUD,
                location,
                30,
                0.2, 0, 0.2,
                0.05
        );

        location.getWorld().spawnParticle(
                Particle.FIREWORK,
                location,
                10,
                0.2, 0, 0.2,
                0.05
        );
    }

    public void applySpeedEffect(Player player) {
        // Amplifier 1 is Speed II, and the two false flags make it non-ambient with hidden
        // particles.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.SPEED,
                Integer.MAX_VALUE,
                1,
                false,
                false
        ));

        ActionBarManager.sendMessage(player,
                "§bWind Blade grants you swift movement!");
    }

    public void removeSpeedEffect(Player player) {
        player.removePotionEffect(PotionEffectType.SPEED);
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // Example: a use stored at 10000 ms blocks until 14999 and frees at 15000; a player with
        // no entry is never on cooldown.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
