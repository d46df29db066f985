/*
 * Implements a cone attack fired from the player's eyes. It first draws a particle cone, then
 * damages and knocks back each untrusted living entity whose bounding-box centre is within 15
 * blocks and inside a cone that narrows with distance. Damage falls off with the square of
 * distance but never drops below 40%. Knockback weakens linearly, reaching zero at the range
 * limit. When cooldowns are enabled for the player, reuse is blocked for 25 seconds and the
 * remaining time is shown on the action bar.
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class WardenOathAbility implements SwordAbility {
    private static final long COOLDOWN = 25000;
    private static final double SONIC_BOOM_DAMAGE = 30.0;
    private static final double SONIC_BOOM_RANGE = 15.0;
    private static final double SONIC_BOOM_WIDTH = 3.0;
    /**
     * Half-angle of the cone at the player, 45 degrees. isInCone narrows it to half of that at
     * full range.
     */
    private static final double HIT_ANGLE = Math.PI / 4;
    /**
     * Adds about 2.9 degrees of slack to every cone test.
     */
    private static final double ANGLE_TOLERANCE = 0.05;
    /**
     * Floor for the falloff, reached once the distance exceeds about 11.6 blocks.
     */
    private static final double MIN_DAMAGE_MULTIPLIER = 0.4;
    private static final double KNOCKBACK_STRENGTH = 1.5;
    
    private final Map<UUID, Long> cooldowns;
    private final Plugin plugin;

    public WardenOathAbility(Plugin plugin) {
        this.cooldowns = new HashMap<>();
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Warden's Oath", cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        launchSonicBoom(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Warden's Oath", cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    private void launchSonicBoom(Player player) {
        Location startLoc = player.getEyeLocation();
        Vector direction = startLoc.getDirection().normalize();
        
        player.getWorld().playSound(startLoc, Sound.ENTITY_WARDEN_SONIC_BOOM, 2.0f, 1.0f);
        visualizeCone(startLoc, direction);

        // The search box has a half-extent of 15, so its corners reach about 26 blocks away; the
        // explicit distance check below limits hits to 15.
        player.getWorld().getNearbyEntities(startLoc, SONIC_BOOM_RANGE, SONIC_BOOM_RANGE, SONIC_BOOM_RANGE).forEach(entity -> {
            if (entity != player && entity instanceof LivingEntity target) {
                if (target instanceof Player targetPlayer && TrustManager.isTrusted(player, targetPlayer)) {
                    return;
                }

                BoundingBox targetBox = target.getBoundingBox();
                Location targetCenter = targetBox.getCenter().toLocation(target.getWorld());

                Vector toTarget = targetCenter.subtract(startLoc).toVector();
                double distance = toTarget.length();

                // toTarget.normalize() changes toTarget in place, but distance was read
                // beforehand, so it still holds the true length.
                if (distance <= SONIC_BOOM_RANGE && isInCone(direction, toTarget.normalize(), distance)) {
                    double damageMultiplier = calculateDamageFalloff(distance);
                    double finalDamage = SONIC_BOOM_DAMAGE * damageMultiplier;

                    target.damage(finalDamage, player);
                    applyKnockback(target, player, direction, distance);

                    target.getWorld().spawnParticle(
                        Particle.SONIC_BOOM,
                        targetCenter,
                        5, 0.2, 0.2, 0.2, 0
                    );
                }
            }
        });

        ActionBarManager.sendMessage(player, "§bSonic Boom unleashed!");
    }

    private boolean isInCone(Vector coneDirection, Vector toTarget, double distance) {
        // Both vectors have unit length, so their dot product is the cosine of the angle between
        // them.
        double angle = Math.acos(coneDirection.dot(toTarget));
        // Example: the allowed half-angle is π/4 (45°) at 0 blocks, 0.75 × π/4 ≈ 33.75° at 7.5
        // blocks, and π/8 = 22.5° at 15 blocks, with the tolerance added on top.
        double maxAngleAtDistance = HIT_ANGLE * (1 - (distance / SONIC_BOOM_RANGE) * 0.5);

        return angle <= (maxAngleAtDistance + ANGLE_TOLERANCE);
    }

    private double calculateDamageFalloff(double distance) {
        double normalizedDistance = distance / SONIC_BOOM_RANGE;
        // Example: at 7.5 blocks the ratio is 0.5 and the falloff is 0.75, giving 30 × 0.75 = 22.5
        // damage. At 15 blocks the falloff of 0 is raised to 0.4, giving 12.
        double falloff = 1.0 - (normalizedDistance * normalizedDistance);
        return Math.max(MIN_DAMAGE_MULTIPLIER, falloff);
    }

    private void applyKnockback(LivingEntity target, Player source, Vector direction, double distance) {
        double heightDiff = target.getLocation().getY() - source.getLocation().getY();
        // Clamped to [0.2, 0.8]: a target level with the player gets (0 + 1) / 2 = 0.5. A target
        // at least 0.6 blocks higher gets 0.8, and one at least 0.6 blocks lower gets 0.2.
        double verticalFactor = Math.max(0.2, Math.min(0.8, (heightDiff + 1.0) / 2.0));

        // The push along the look direction scales from 1.5 at the player down to 0 at 15 blocks;
        // for example, it is 0.75 at 7.5 blocks.
        Vector knockback = direction.clone().multiply(KNOCKBACK_STRENGTH * (1 - (distance / SONIC_BOOM_RANGE)));
        // verticalFactor damps the Y part of the look direction, and 0.4 is then added, so targets
        // are lifted even when the player aims level.
        knockback.setY(knockback.getY() * verticalFactor + 0.4);

        target.setVelocity(knockback);
    }

    private void visualizeCone(Location start, Vector direction) {
        for (double d = 0.5; d <= SONIC_BOOM_RANGE; d += 0.5) {
            // The 0.2 factor keeps the drawn ring much narrower than the hit cone; for example, at
            // 10 blocks the ring radius is 10 × 1 × 0.2 = 2 blocks.
            double radius = d * Math.tan(HIT_ANGLE) * 0.2;
            Location point = start.clone().add(direction.clone().multiply(d));

            // Steps of π/8 give 16 particles per ring, and with 30 rings from 0.5 to 15 that makes
            // 480 particles in total.
            for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 8) {
                double x = Math.cos(angle) * radius;
                double y = Math.sin(angle) * radius;

                // Builds two axes perpendicular to the look direction, so each ring lies across
                // the line of sight.
                Vector perpendicular = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
                Vector vertical = direction.clone().crossProduct(perpendicular).normalize();

                Location particleLoc = point.clone().add(
                    perpendicular.clone().multiply(x).add(vertical.clone().multiply(y))
                );

                start.getWorld().spawnParticle(
                    Particle.SONIC_BOOM,
                    particleLoc,
                    1, 0, 0, 0, 0
                );
            }
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // Uses a 25000 ms cooldown, with the same strict comparison as the other abilities.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
