/*
 * Every click in the plugin's menus is cancelled, and clicks in the menu itself are routed to the
 * menu's actions; menus are recognised only by their view title. The selection menu passes the
 * clicked slot to SwordSelectionGUI. The recipe list and the craftable list open a sword's recipe
 * view when an icon's display name, minus its two-character color prefix, names a sword. In a
 * recipe view, slot 26 returns to the recipe list. The SwordTracker is used only for
 * craftable-list navigation.
 */
package com.renmebex.listeners;

import com.renmebex.gui.CraftableGUI;
import com.renmebex.gui.SwordGUI;
import com.renmebex.gui.SwordSelectionGUI;
import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class GUIListener implements Listener {

    private final SwordTracker swordTracker;

    public GUIListener(SwordTracker swordTracker) {
        this.swordTracker = swordTracker;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        String title = event.getView().getTitle();
        // Titles are compared as plain text, so any view whose title ends with "Recipe" counts as
        // a recipe view; "Celestial Swords Recipes" ends in "Recipes" and matches only the first
        // check.
        if (title.equals("Celestial Swords Recipes") || 
            title.startsWith("Available Celestial Swords") ||
            title.equals("No Craftable Swords Available") ||
            title.equals("Choose Your Sword") ||
            title.endsWith("Recipe")) {
            
            // Cancelling before the slot check keeps menu icons from being taken, and also blocks
            // clicks in the player's own inventory while a menu is open.
            event.setCancelled(true);
            // The buttons are the menu's own slots; clicks in the player's inventory below do nothing.
            if (!event.getView().getTopInventory().equals(event.getClickedInventory())) {
                return;
            }

            if (title.equals("Choose Your Sword")) {
                if (event.getCurrentItem() != null) {
                    // The raw slot index is the selection; closing afterwards fires
                    // InventoryCloseEvent, so onInventoryClose also calls removePendingSelection
                    // for this player after handleSelection has run.
                    SwordSelectionGUI.handleSelection(player, event.getSlot());
                    player.closeInventory(); // Close after selection
                }
                return;
            }

            if (title.equals("Celestial Swords Recipes")) {
                // Main recipe GUI click
                if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
                    // The lookup uses the name without its color code, e.g. "§6Name" becomes
                    // "Name"; icons whose names match no sword do nothing.
                    String swordName = event.getCurrentItem().getItemMeta().getDisplayName().substring(2); // Remove color code
                    CelestialSword sword = CelestialSword.getByName(swordName);
                    if (sword != null) {
                        SwordGUI.openRecipeGUI(player, sword);
                    }
                }
            } else if (title.startsWith("Available Celestial Swords") || 
                      title.equals("No Craftable Swords Available")) {
                // Craftable swords GUI click
                if (CraftableGUI.handleNavigation(player, swordTracker, event.getSlot())) {
                    return; // Navigation button clicked
                }
                
                if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() 
                    && event.getCurrentItem().getItemMeta().hasDisplayName()) {
                    String displayName = event.getCurrentItem().getItemMeta().getDisplayName();
                    // Only process if it's a sword icon (starts with §6 but isn't one of the info items)
                    if (displayName.startsWith("§6") && 
                        !displayName.equals("§6Craftable Celestial Swords") && 
                        !displayName.equals("§6How to Craft")) {
                        String swordName = displayName.substring(2); // Remove color code
                        CelestialSword sword = CelestialSword.getByName(swordName);
                        if (sword != null) {
                            SwordGUI.openRecipeGUI(player, sword);
                        }
                    }
                }
            } else if (title.endsWith("Recipe")) {
                // Individual recipe GUI click
                if (event.getSlot() == 26) { // Back button
                    SwordGUI.openMainGUI(player);
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        String title = event.getView().getTitle();
        if (title.equals("Choose Your Sword")) {
            // Remove any pending selection if the player closes the GUI
            SwordSelectionGUI.removePendingSelection(player);
        }
    }
}
