package com.renmebex.gui;

import com.renmebex.models.CelestialSword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lets a player choose between the sword they hold and a sword item lying on the ground. The
 * dropped entity is remembered per player UUID until a choice is made or the entry is removed.
 */
public class SwordSelectionGUI {
    public static final String SELECTION_GUI_TITLE = "Choose Your Sword";
    /**
     * Holds the Item entity rather than its stack, so handleSelection can check that it still
     * exists and can remove it from the world.
     */
    private static final Map<UUID, Item> pendingGroundItems = new HashMap<>();

    /**
     * Opens the sword selection GUI, letting the player keep their current sword or take the one on the ground.
     * @param player The player
     * @param currentSword The sword currently in the player's inventory
     * @param groundItem The new sword dropped on the ground
     */
    public static void openSelectionGUI(Player player, ItemStack currentSword, Item groundItem) {
        // Store the ground item for later use
        pendingGroundItems.put(player.getUniqueId(), groundItem);

        // Create the selection inventory
        int size = 27;
        Inventory gui = Bukkit.createInventory(null, size, SELECTION_GUI_TITLE);

        // Display the current sword
        gui.setItem(11, createDisplayItem(
                currentSword,
                "§aKeep This Sword",
                "§7This is the sword you currently have",
                "§7Click to keep this sword and close the GUI"
        ));

        // Create a display copy of the ground item
        ItemStack groundSword = groundItem.getItemStack();
        gui.setItem(15, createDisplayItem(
                groundSword,
                "§eTake This Sword",
                "§7This is the sword on the ground",
                "§cYour current sword will be deleted",
                "§7Click to take this sword"
        ));

        // Add dividers and information
        ItemStack divider = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta dividerMeta = divider.getItemMeta();
        dividerMeta.setDisplayName("§8Choose one sword");
        divider.setItemMeta(dividerMeta);

        // Fill the gap with dividers
        for (int i = 0; i < size; i++) {
            // Every other empty slot gets a divider, so only 11 and 15 show swords.
            if (i != 11 && i != 15 && gui.getItem(i) == null) {
                gui.setItem(i, divider);
            }
        }

        // Open the GUI for the player
        player.openInventory(gui);
    }

    /**
     * Creates a display item by copying an existing item and adding GUI-specific lore
     * @param baseItem Original item to copy
     * @param title Display name for the item
     * @param loreLines Additional lore lines to add
     * @return Formatted display item
     */
    private static ItemStack createDisplayItem(ItemStack baseItem, String title, String... loreLines) {
        // Works on a clone, so renaming and relabelling never touch the player's real item or the
        // ground entity's stack.
        ItemStack displayItem = baseItem.clone();
        ItemMeta meta = displayItem.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(title);
            
            List<String> lore = new ArrayList<>();
            // Preserve original lore if it exists
            if (meta.hasLore() && meta.getLore() != null) {
                lore.addAll(meta.getLore());
                lore.add("§8-----------------");
            }
            
            // Add new lore lines
            for (String line : loreLines) {
                lore.add(line);
            }
            
            meta.setLore(lore);
            displayItem.setItemMeta(meta);
        }
        
        return displayItem;
    }

    /**
     * Handle the player's selection in the sword selection GUI
     * @param player The player who clicked
     * @param slot The clicked slot (11 for current sword, 15 for ground sword)
     * @return true if the event was handled
     */
    public static boolean handleSelection(Player player, int slot) {
        // Keeping only forgets the pending entity; the ground item stays in the world.
        if (slot == 11) {
            // Player chose to keep their current sword
            player.sendMessage("§aYou chose to keep your current sword.");
            pendingGroundItems.remove(player.getUniqueId());
            return true;
        } else if (slot == 15) {
            // Player chose to take the ground sword
            Item groundItem = pendingGroundItems.get(player.getUniqueId());
            // A dead entity has been picked up, despawned or removed, so the inventory is left
            // unchanged.
            if (groundItem != null && !groundItem.isDead()) {
                // Find and remove the current Celestial Sword
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                    ItemStack item = player.getInventory().getItem(i);
                    if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                        String displayName = item.getItemMeta().getDisplayName();
                        // substring(2) would throw on names shorter than two characters.
                        if (displayName.length() < 2) {
                            continue;
                        }
                        // This assumes a two-character colour prefix such as "§6". A name without
                        // one will not match getByName.
                        String itemName = displayName.substring(2); // Remove color code
                        if (CelestialSword.getByName(itemName) != null) {
                            player.getInventory().setItem(i, null);
                            // Only the first matching sword is removed.
                            break;
                        }
                    }
                }

                // Add the ground item to the player's inventory
                ItemStack groundSword = groundItem.getItemStack().clone();
                // The old sword is removed first, so its slot is free for the new one. A full
                // inventory takes nothing, and the sword stays on the ground.
                if (!player.getInventory().addItem(groundSword).isEmpty()) {
                    player.sendMessage("§cYour inventory is full. The sword stays on the ground.");
                } else {
                    // Remove the ground item
                    groundItem.remove();

                    player.sendMessage("§aYou chose to take the new sword. Your old sword has been deleted.");
                }
            } else {
                player.sendMessage("§cThe sword on the ground is no longer available.");
            }

            // Cleared in both branches, so a failed take also ends the selection.
            pendingGroundItems.remove(player.getUniqueId());
            return true;
        }
        return false;
    }

    /**
     * Check if a player has a pending sword selection
     * @param player The player to check
     * @return true if the player has a pending selection
     */
    public static boolean hasPendingSelection(Player player) {
        return pendingGroundItems.containsKey(player.getUniqueId());
    }

    /**
     * Remove a pending selection for a player
     * @param player The player to remove selection for
     */
    public static void removePendingSelection(Player player) {
        pendingGroundItems.remove(player.getUniqueId());
    }
}
