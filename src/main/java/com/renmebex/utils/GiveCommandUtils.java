/*
 * Gives swords or their crafting materials to a player and reports it. giveSword builds the item
 * through GUIUtils.createSwordItem, so a given sword matches the menu item exactly, and
 * giveAllSwords repeats that for every sword constant.
 */
package com.renmebex.utils;

import com.renmebex.models.CelestialSword;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCommandUtils {
    
    /**
     * The target gets its own message only when it is a different object from the sender, so a
     * player giving to themselves sees one line.
     */
    public static void giveSword(CommandSender sender, Player target, CelestialSword sword) {
        ItemStack swordItem = GUIUtils.createSwordItem(sword);
        target.getInventory().addItem(swordItem);
        sender.sendMessage("§aGave " + sword.getDisplayName() + " §ato " + target.getName());
        
        if (sender != target) {
            target.sendMessage("§aYou received a " + sword.getDisplayName() + "§a!");
        }
    }
    
    public static void giveAllSwords(CommandSender sender, Player target) {
        // Each call also sends per-sword messages, so the sender sees one line per sword before
        // this summary.
        for (CelestialSword sword : CelestialSword.values()) {
            giveSword(sender, target, sword);
        }
        sender.sendMessage("§aGave all Celestial Swords to " + target.getName());
    }
    
    public static void giveMaterials(CommandSender sender, Player target, CelestialSword sword) {
        Material[] materials = sword.getRecipe();
        // Null entries are skipped; a material listed several times is given once per listing, as
        // single items.
        for (Material material : materials) {
            if (material != null) {
                ItemStack item = new ItemStack(material);
                target.getInventory().addItem(item);
            }
        }
        sender.sendMessage("§aGave crafting materials for " + sword.getDisplayName() + " §ato " + target.getName());
        
        if (sender != target) {
            target.sendMessage("§aYou received crafting materials for " + sword.getDisplayName() + "§a!");
        }
    }
}
