/*
 * Builds two sword inventories: a grid of the swords whose crafting is enabled, and a 27-slot
 * recipe view that the chosen sword fills itself. Each call makes a new inventory and opens it at
 * once, keeping no state between calls.
 */
package com.renmebex.gui;

import com.renmebex.models.CelestialSword;
import com.renmebex.utils.GUIUtils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class SwordGUI {
    public static final String MAIN_GUI_TITLE = "Celestial Swords Recipes";

    public static void openMainGUI(Player player) {
        // Create GUI size based on number of enabled swords
        CelestialSword[] enabledSwords = Arrays.stream(CelestialSword.values())
                .filter(CelestialSword::isCraftingEnabled)
                .toArray(CelestialSword[]::new);
                
        int totalSwords = enabledSwords.length;
        // Rounds up to whole rows: 10 swords give (10 + 8) / 9 = 2 rows (18 slots), and zero
        // swords still give one row.
        int rows = Math.max(1, (totalSwords + 8) / 9); // Calculate rows needed
        int size = rows * 9;
        
        Inventory gui = Bukkit.createInventory(null, size, MAIN_GUI_TITLE);

        // Add only enabled swords to the GUI
        for (int i = 0; i < enabledSwords.length; i++) {
            // Slots follow enum order with no gaps.
            gui.setItem(i, GUIUtils.createSwordItem(enabledSwords[i]));
        }

        player.openInventory(gui);
    }

    public static void openRecipeGUI(Player player, CelestialSword sword) {
        Inventory gui = Bukkit.createInventory(null, 27, sword.getRecipeTitle());
        sword.fillRecipeInventory(gui);
        player.openInventory(gui);
    }
}
