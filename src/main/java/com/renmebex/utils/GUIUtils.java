/*
 * Builds the items shown in the sword menu. createSwordItem turns a CelestialSword into a
 * netherite sword whose name, custom model data, lore and enchantments all come from that sword,
 * and createBackButton makes a named barrier item. Both methods are static and keep no state, so
 * each call returns a new ItemStack. The sword item is filled in a fixed order: meta edits first,
 * then setItemMeta, then enchantments on the finished item.
 */
package com.renmebex.utils;

import com.renmebex.models.CelestialSword;
import com.renmebex.models.SwordEnchantments;
import com.renmebex.models.SwordModelData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIUtils {
    public static ItemStack createSwordItem(CelestialSword sword) {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        // getItemMeta hands back a meta object that has to be written back with setItemMeta; if it
        // is null, the bare sword is returned with no name, model data, lore or enchantments.
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            // Set display name
            meta.setDisplayName("§6" + sword.getDisplayName());
            // Custom model data lets a resource pack give each sword its own look even though
            // every sword uses the same base material.
            meta.setCustomModelData(SwordModelData.getModelData(sword));
            
            // Set lore with sword information
            List<String> lore = new ArrayList<>();
            lore.add("§7A legendary celestial sword");
            // Type name and description come from the sword's type object, so swords sharing a
            // type share these two lines.
            lore.add("§6Type: §e" + sword.getSwordType().getDisplayName());
            lore.add("§7" + sword.getSwordType().getDescription());
            
            // Add sword-specific effects to lore
            if (sword == CelestialSword.VENOM_EDGE) {
                lore.add("§2Poison Effect: §7Applies poison for 15 seconds");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.SKYFALL_BLADE) {
                lore.add("§bSpecial Effect: §7Immune to fall damage");
                lore.add("§eAbility (Press F): §7Launch into the sky and create");
                lore.add("§7a devastating explosion on landing");
                lore.add("§cCooldown: §730 seconds");
            } else if (sword == CelestialSword.DRAGONS_WRATH) {
                lore.add("§eAbility (Press F): §7Unleash dragon's breath");
                lore.add("§7Creates an area of dragon breath that damages");
                lore.add("§7and applies wither effect to enemies");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.SHADOWBANE) {
                lore.add("§8Weakness Effect: §7Applies weakness for 15 seconds");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.THUNDERSTRIKE) {
                lore.add("§eAbility (Press F): §7Toggle lightning strike mode");
                lore.add("§7When active:");
                lore.add("§7- 45% chance to strike lightning");
                lore.add("§7- +1.5❤ damage on critical hits");
                lore.add("§7- +0.5❤ damage on normal hits");
            } else if (sword == CelestialSword.ECLIPSE_BLADE) {
                lore.add("§5Blindness Effect: §7Applies blindness for 15 seconds");
                lore.add("§dStealth Effect: §7Grants invisibility for 90 seconds");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.PHOENIX_TALON) {
                lore.add("§eAbility (Press F): §7Launch a powerful fireball");
                lore.add("§7Creates a massive explosion on impact");
                lore.add("§7Grants permanent fire resistance");
                lore.add("§cCooldown: §715 seconds");
            } else if (sword == CelestialSword.WARDENS_OATH) {
                lore.add("§eAbility (Press F): §7Launch a devastating sonic boom");
                lore.add("§7Deals massive damage and knockback to enemies");
                lore.add("§7in its path");
                lore.add("§cCooldown: §775 seconds");
            } else if (sword == CelestialSword.SOUL_REAVER) {
                lore.add("§5Passive Ability: §7Absorb enemy souls on hit");
                lore.add("§7- Heal 0.5❤ on normal hits");
                lore.add("§7- Heal 1.5❤ on critical hits");
            } else if (sword == CelestialSword.WINDBLADE) {
                lore.add("§bPassive Ability: §7Grants Speed II while holding");
                lore.add("§eAbility (Press F): §7Dash forward and upward");
                lore.add("§7Creates wind particles during dash");
                lore.add("§cCooldown: §710 seconds");
            }
            
            // Add recipe preview
            lore.add("§7Click to view recipe");
            
            // The lore has to be on the meta before the write-back below, because the item keeps
            // only what the meta held at that moment.
            meta.setLore(lore);
            // Enchantments are applied after this write, so this earlier meta copy cannot replace
            // them.
            item.setItemMeta(meta);

            // Apply enchantments
            SwordEnchantments.applyEnchantments(sword, item);
        }
        
        // An item is returned even when meta was unavailable, so callers never get null.
        return item;
    }
    
    /**
     * Makes a barrier item labelled as the way back to the sword list; only the display name is
     * set, and a missing meta leaves an unnamed barrier.
     */
    public static ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§c← Back to Swords");
            item.setItemMeta(meta);
        }
        
        return item;
    }
}
