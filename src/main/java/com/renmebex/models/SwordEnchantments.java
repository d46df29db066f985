/*
 * Adds a sword's enchantments to an item, taking the map from the config manager when one has been
 * set and from the static map otherwise. Null enchantment keys are skipped, and addEnchant's true
 * flag lets levels go past the normal maximum.
 */
package com.renmebex.models;

import com.renmebex.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SwordEnchantments {
    private static Map<CelestialSword, Map<Enchantment, Integer>> SWORD_ENCHANTMENTS = new HashMap<>();

    private static ConfigManager configManager;

    public static void applyEnchantments(CelestialSword sword, ItemStack item) {
        Map<Enchantment, Integer> enchants;
        if (configManager != null) {
            enchants = configManager.getSwordEnchantments(sword);
        } else {
            enchants = SWORD_ENCHANTMENTS.get(sword);
        }

        if (enchants != null && item.getItemMeta() != null) {
            // The meta is edited as a copy and written back with setItemMeta, so the enchantments
            // take effect only after that call.
            ItemMeta meta = item.getItemMeta();
            enchants.forEach((enchantment, level) -> {
              if (enchantment != null) {
                meta.addEnchant(enchantment, level, true);
              }
            });
            item.setItemMeta(meta);
        }
    }

    public static void setConfigManager(ConfigManager manager) {
        configManager = manager;
    }
}
