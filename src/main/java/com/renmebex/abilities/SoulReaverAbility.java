package com.renmebex.abilities;

import com.renmebex.utils.ActionBarManager;
import com.renmebex.utils.ParticleEffectManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Passive: each melee hit heals the attacker (SwordEffectsListener calls handleAttack). The
 * ability key only shows the effect. No cooldown.
 */
public class SoulReaverAbility implements SwordAbility {
    private static final double NORMAL_HEAL = 1.0; // 0.5 hearts
    private static final double CRITICAL_HEAL = 3.0; // 1.5 hearts
    private final ParticleEffectManager particleEffectManager;

    public SoulReaverAbility(Plugin plugin) {
        this.particleEffectManager = new ParticleEffectManager(plugin);
    }

    @Override
    public void activate(Player player) {
        particleEffectManager.playSoulReaverEffect(player);
        ActionBarManager.sendMessage(player, "§3Soul Reaver: §7Its power is passive, hit enemies to absorb their souls");
    }

    public void handleAttack(Player attacker, LivingEntity victim, boolean isCritical) {
        double heal = isCritical ? CRITICAL_HEAL : NORMAL_HEAL;
        attacker.setHealth(Math.min(attacker.getHealth() + heal, attacker.getMaxHealth()));
    }

    @Override
    public boolean isOnCooldown(Player player) {
        // Soul Reaver has no cooldown
        return false;
    }

    @Override
    public void startCooldown(Player player) {
        // Soul Reaver has no cooldown
    }
}
