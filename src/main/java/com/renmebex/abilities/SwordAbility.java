/*
 * Contract for sword abilities: activation plus per-player cooldown checks, with CooldownManager
 * deciding per player whether cooldowns apply.
 */
package com.renmebex.abilities;

import com.renmebex.cooldown.CooldownManager;

import org.bukkit.entity.Player;

public interface SwordAbility {
    void activate(Player player);
    boolean isOnCooldown(Player player);
    void startCooldown(Player player);

    default boolean shouldApplyCooldown(Player player) {
        return CooldownManager.isCooldownEnabled(player);
    }
}
