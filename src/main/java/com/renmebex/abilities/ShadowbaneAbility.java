/*
 * Implements a sword ability that plays a sound and gives Weakness and Blindness to every living
 * entity within 5 blocks of the player, except the player and players the user trusts. A
 * per-player map of timestamps blocks reuse for 20 seconds when CooldownManager reports cooldowns
 * enabled for that player. In that case the action bar shows the remaining time both when a use is
 * refused and after a successful use.
 */
package com.renmebex.abilities;

import com.renmebex.trust.TrustManager;
import com.renmebex.utils.ActionBarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ShadowbaneAbility implements SwordAbility {
    /**
     * Maps each player UUID to the millisecond time of their last use. Entries are never removed,
     * and a later use overwrites the earlier one.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN_TIME = 20000;
    private final Plugin plugin;

    public ShadowbaneAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        // On refusal the displayed end time is last use plus 20000 ms. The get cannot return null
        // here because isOnCooldown has just found an entry.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Shadowbane", cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
            return;
        }

        Location playerLoc = player.getLocation();
        player.getWorld().playSound(playerLoc, Sound.ENTITY_WITHER_HURT, 1.0f, 1.0f);

        // getNearbyEntities takes half-extents, so this searches an 11 by 11 by 11 box centred on
        // the player, not a sphere.
        for (Entity entity : player.getNearbyEntities(5, 5, 5)) {
            if (entity instanceof LivingEntity && entity != player) {
                LivingEntity target = (LivingEntity) entity;

                if (target instanceof Player targetPlayer) {
                    // Trusted players are skipped, while mobs and other living entities are always
                    // affected.
                    if (!TrustManager.isTrusted(player, targetPlayer)) {
                        applyEffects(target);
                    }
                } else {
                    applyEffects(target);
                }
            }
        }

        if (shouldApplyCooldown(player)) {
            // The cooldown starts only after the effects are applied, so its timer counts from the
            // end of this use.
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Shadowbane", cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
        }

        ActionBarManager.sendMessage(player, "§5Shadowbane's darkness weakens nearby foes!");
    }

    private void applyEffects(LivingEntity target) {
        // Durations are in ticks: 300 ticks is 15 seconds of Weakness I, and 60 ticks is 3 seconds
        // of Blindness I (amplifier 0).
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 300, 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUsed = cooldowns.get(player.getUniqueId());
        // Example: used at t=1000 and checked at t=15000, the gap is 14000, below 20000, so the
        // ability is still cooling. At t=21000 the gap is exactly 20000, which is not less, so the
        // ability is ready.
        return lastUsed != null && System.currentTimeMillis() - lastUsed < COOLDOWN_TIME;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
