package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Wind Burst only works on maces, so Power House gets the mace's effect here: a hit while falling
 * more than 1.5 blocks (a smash) launches the attacker upward, higher with each Wind Burst level.
 * Without Wind Burst (removed in sword_enchants.yml) there is no launch.
 */
public class MaceEffectListener implements Listener {
    private static final double SMASH_FALL_DISTANCE = 1.5;
    private static final double BASE_LAUNCH = 0.6;
    private static final double LAUNCH_PER_LEVEL = 0.4;

    /**
     * Cancelled hits, such as hits on trusted players, launch nobody.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity)) {
            return;
        }

        ItemStack weapon = player.getInventory().getItemInMainHand();
        if (player.getFallDistance() <= SMASH_FALL_DISTANCE || weapon == null || !weapon.hasItemMeta()
                || !weapon.getItemMeta().hasDisplayName() || weapon.getItemMeta().getDisplayName().length() < 2
                || !weapon.getItemMeta().getDisplayName().substring(2).equals(CelestialSword.POWER_HOUSE.getDisplayName())) {
            return;
        }

        int level = weapon.getEnchantmentLevel(Enchantment.getByKey(NamespacedKey.minecraft("wind_burst")));
        if (level == 0) {
            return;
        }
        player.setVelocity(player.getVelocity().setY(BASE_LAUNCH + level * LAUNCH_PER_LEVEL));
        // The smash ends the fall, so the landing after the launch does not count it.
        player.setFallDistance(0);
    }
}
