package com.renmebex.gui;

import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;
import com.renmebex.utils.GUIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paged chest view of the swords a player may craft now. Each player's page is kept so clicks on
 * the arrow slots can move between pages.
 */
public class CraftableGUI {
    public static final String CRAFTABLE_GUI_TITLE = "Available Celestial Swords";
    private static final int ITEMS_PER_PAGE = 7; // Number of swords to display per page
    /**
     * Keyed by the Player object. Entries are overwritten on each open and removed when the player
     * quits.
     */
    private static final Map<Player, Integer> playerPages = new HashMap<>();

    public static void openCraftableGUI(Player player, SwordTracker swordTracker) {
        // Find all swords that can be crafted
        List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                .filter(CelestialSword::isCraftingEnabled)
                .filter(sword -> swordTracker.canCraftSword(player, sword))
                .collect(Collectors.toList());

        // Store the player's current page
        playerPages.put(player, 0);
        
        // Open the first page
        openCraftableGUIPage(player, swordTracker, craftableSwords, 0);
    }
    
    /**
     * Fixed 27-slot layout: 0 info, 8 help, 10-16 swords, 18 previous, 22 page indicator, 26 next.
     * handleNavigation depends on slots 18 and 26.
     */
    public static void openCraftableGUIPage(Player player, SwordTracker swordTracker, List<CelestialSword> craftableSwords, int page) {
        // Calculate GUI size (standard inventory sizes: 9, 18, 27, 36, 45, 54)
        int size = 27; // Default size - you can expand this for more swords
        
        // The paged title starts with CRAFTABLE_GUI_TITLE but never equals it. The empty-list
        // title does not contain it.
        String title = craftableSwords.isEmpty() ? 
                "No Craftable Swords Available" : "Available Celestial Swords (Page " + (page + 1) + ")";
        Inventory gui = Bukkit.createInventory(null, size, title);

        // Calculate pagination
        int totalPages = (int) Math.ceil((double) craftableSwords.size() / ITEMS_PER_PAGE);
        totalPages = Math.max(1, totalPages);
        
        // Add a header item to explain the GUI
        ItemStack infoItem = createInfoItem(craftableSwords.size());
        gui.setItem(0, infoItem);

        // Calculate start and end indices for the current page
        int startIndex = page * ITEMS_PER_PAGE;
        // A page past the end gives endIndex at or below startIndex, so no swords are placed.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, craftableSwords.size());
        
        // Place swords in the GUI (skipping first row for header)
        int[] slots = {10, 11, 12, 13, 14, 15, 16}; // Row 1 slots, skipping edges
        
        for (int i = startIndex; i < endIndex; i++) {
            int slotIndex = i - startIndex;
            // slots has exactly ITEMS_PER_PAGE entries. Raising ITEMS_PER_PAGE without adding
            // slots would silently leave swords out.
            if (slotIndex < slots.length) {
                CelestialSword sword = craftableSwords.get(i);
                gui.setItem(slots[slotIndex], createEnhancedSwordItem(sword));
            }
        }
        
        // Add navigation buttons if there are multiple pages
        if (totalPages > 1) {
            // Previous page button (if not on first page)
            if (page > 0) {
                gui.setItem(18, createNavigationItem(Material.ARROW, "§e← Previous Page"));
            }
            
            // Next page button (if not on last page)
            if (page < totalPages - 1) {
                gui.setItem(26, createNavigationItem(Material.ARROW, "§eNext Page →"));
            }
            
            // Page indicator
            ItemStack pageIndicator = createNavigationItem(Material.PAPER, 
                    "§ePage " + (page + 1) + " of " + totalPages);
            gui.setItem(22, pageIndicator);
        }
        
        // Add help item
        ItemStack helpItem = createNavigationItem(Material.BOOK, "§6How to Craft");
        ItemMeta helpMeta = helpItem.getItemMeta();
        if (helpMeta != null) {
            List<String> helpLore = new ArrayList<>();
            helpLore.add("§7Click on a sword to see its recipe");
            helpLore.add("§7Craft the sword using the shown materials");
            helpLore.add("§7Each sword can only be crafted once on the server");
            helpMeta.setLore(helpLore);
            helpItem.setItemMeta(helpMeta);
        }
        gui.setItem(8, helpItem);

        // Store the current page for this player
        playerPages.put(player, page);
        
        // Open the GUI
        player.openInventory(gui);
    }
    
    private static ItemStack createEnhancedSwordItem(CelestialSword sword) {
        ItemStack item = GUIUtils.createSwordItem(sword);
        
        // Add crafting instructions to the item lore
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore() != null ? meta.getLore() : new ArrayList<>();
            lore.add("§6§m--------------------");
            lore.add("§6Crafting Requirements:");
            lore.add("§7- Crafting Table");
            lore.add("§7- Required Materials (click to view)");
            lore.add("§7- Each sword can only be crafted once");
            lore.add("§6§m--------------------");
            lore.add("§eClick to view detailed recipe");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    private static ItemStack createInfoItem(int availableSwords) {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6Craftable Celestial Swords");
            
            List<String> lore = new ArrayList<>();
            lore.add("§7These are the swords you can craft");
            lore.add("§7Available swords: §e" + availableSwords);
            lore.add("§7");
            lore.add("§7Each sword can only be crafted");
            lore.add("§7once on the entire server!");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    private static ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Handle navigation between pages in the Craftable GUI
     * @param player The player
     * @param swordTracker The sword tracker
     * @param slot The clicked slot
     * @return true if the event was handled
     */
    public static boolean handleNavigation(Player player, SwordTracker swordTracker, int slot) {
        // Only players who opened this GUI through this class have a page recorded.
        if (!playerPages.containsKey(player)) {
            return false;
        }
        
        int currentPage = playerPages.get(player);
        
        // Previous page button clicked
        if (slot == 18 && currentPage > 0) {
            // Get list of craftable swords again
            List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                    .filter(CelestialSword::isCraftingEnabled)
                    .filter(sword -> swordTracker.canCraftSword(player, sword))
                    .collect(Collectors.toList());
            
            openCraftableGUIPage(player, swordTracker, craftableSwords, currentPage - 1);
            return true;
        }
        
        // Next page button clicked
        if (slot == 26) {
            // Get list of craftable swords again
            List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                    .filter(CelestialSword::isCraftingEnabled)
                    .filter(sword -> swordTracker.canCraftSword(player, sword))
                    .collect(Collectors.toList());
            
            // This count is not raised to 1, but an empty list gives 0 and the check below is
            // false anyway. With 8 swords there are 2 pages, so next from page 0 opens page 1.
            int totalPages = (int) Math.ceil((double) craftableSwords.size() / ITEMS_PER_PAGE);
            if (currentPage < totalPages - 1) {
                openCraftableGUIPage(player, swordTracker, craftableSwords, currentPage + 1);
                return true;
            }
        }
        
        // Other slots and arrows that cannot move return false.
        return false;
    }

    /**
     * Forgets the player's page, so a player who left is not kept.
     */
    public static void removePlayer(Player player) {
        playerPages.remove(player);
    }
}
