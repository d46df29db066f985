/*
 * Implements a toggle ability: activate switches a per-player mode on or off. While the mode is
 * on, handleAttack gives each hit a 45% chance to call lightning onto the victim and deal extra
 * damage, skipping players the attacker trusts. The constructor registers the object as an event
 * listener. onEntityDamage then cancels all lightning damage to a player whose main-hand item is
 * named as the Thunderstrike sword. A one-second cooldown, applied only when enabled for the
 * player, limits how often the mode can be toggled.
 */
package com.renmebex.abilities;

import com.renmebex.models.CelestialSword;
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ThunderstrikeAbility implements SwordAbility, Listener {
    /**
     * Limits only toggling; handleAttack never checks it, so a strike can happen on every hit.
     */
    private static final long COOLDOWN = 1000;
    private static final double CRITICAL_EXTRA_DAMAGE = 3.0;
    private static final double NORMAL_EXTRA_DAMAGE = 1.0;
    private static final double ACTIVATION_CHANCE = 0.45;
    private static final double RAIN_DAMAGE_MULTIPLIER = 1.5;

    private final Map<UUID, Long> cooldowns;
    /**
     * isToggled reads a missing entry as off. Turning the mode off keeps the entry and stores
     * false.
     */
    private final Map<UUID, Boolean> toggledPlayers;
    private final Plugin plugin;

    public ThunderstrikeAbility(Plugin plugin) {
        this.cooldowns = new HashMap<>();
        this.toggledPlayers = new HashMap<>();
        this.plugin = plugin;

        // Because registration happens here, every instance that is created receives damage
        // events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            // Unlike the other abilities, a refused toggle shows nothing to the player.
            return;
        }

        boolean newState = !isToggled(player);
        toggledPlayers.put(player.getUniqueId(), newState);

        if (newState) {
            ActionBarManager.sendMessage(player, "§eThunderstrike Mode: §aEnabled");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);
        } else {
            ActionBarManager.sendMessage(player, "§eThunderstrike Mode: §cDisabled");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
        }

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
        }
    }

    /**
     * isCritical only chooses between 1 and 3 extra damage; the hit itself has already happened.
     */
    public void handleAttack(Player attacker, LivingEntity victim, boolean isCritical) {
        if (!isToggled(attacker)) {
            return;
        }

        if (victim instanceof Player) {
            Player targetPlayer = (Player) victim;
            if (TrustManager.isTrusted(attacker, targetPlayer)) {
                return;
            }
        }

        // Math.random is uniform on [0, 1), so values below 0.45 give a 45% chance on each hit.
        if (Math.random() < ACTIVATION_CHANCE) {
            Location strikeLocation = victim.getLocation();

            // The bolt does its own damage in addition to the extra damage below.
            victim.getWorld().strikeLightning(strikeLocation);

            double extraDamage = isCritical ? CRITICAL_EXTRA_DAMAGE : NORMAL_EXTRA_DAMAGE;

            if (victim.getWorld().hasStorm()) {
                // Example: a critical hit during a storm deals 3 × 1.5 = 4.5 extra damage, while a
                // normal hit in clear weather deals 1.
                extraDamage *= RAIN_DAMAGE_MULTIPLIER;
            }

            victim.damage(extraDamage, attacker);

            attacker.playSound(attacker.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.0f);
        }
    }

    public boolean isToggled(Player player) {
        return toggledPlayers.getOrDefault(player.getUniqueId(), false);
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (event.getCause() != EntityDamageEvent.DamageCause.LIGHTNING) return;

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // The sword is matched by display name, so an item without one, or with one too short for
        // the colour code, is ignored.
        if (heldItem == null || !heldItem.hasItemMeta() || !heldItem.getItemMeta().hasDisplayName()
            || heldItem.getItemMeta().getDisplayName().length() < 2) return;

        // substring(2) drops the first two characters, the colour code, before comparing the name
        // with the sword's plain display name.
        if (heldItem.getItemMeta().getDisplayName().substring(2).equals(CelestialSword.THUNDERSTRIKE.getDisplayName())) {
            // Cancelling removes all lightning damage for this wielder, not only damage from their
            // own strikes.
            event.setCancelled(true);
            player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, player.getLocation(), 20, 0.5, 0.5, 0.5, 0.1);
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.5f, 1.0f);
        }
    }
}
