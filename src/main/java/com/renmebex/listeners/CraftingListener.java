package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;
import com.renmebex.utils.AnnouncementManager;
import com.renmebex.utils.GUIUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Gates celestial sword crafting at three points: the recipe preview, the craft itself, and a
 * click on the workbench result slot. Each point rechecks permission and uniqueness; the preview
 * and the craft also refuse a sword whose crafting is off (/cs craft).
 */
public class CraftingListener implements Listener {

    private final SwordTracker swordTracker;
    private final Plugin plugin;

    public CraftingListener(SwordTracker swordTracker, Plugin plugin) {
        this.swordTracker = swordTracker;
        this.plugin = plugin;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!(event.getView().getPlayer() instanceof Player player)) {
            return;
        }

        CraftingInventory inventory = event.getInventory();
        ItemStack[] matrix = inventory.getMatrix();

        // Check if crafting matrix is empty
        if (isEmpty(matrix)) {
            return; // Allow normal crafting calculations
        }

        // Check crafting for celestial swords
        for (CelestialSword sword : CelestialSword.values()) {
            // Swords are tried in enum order. The first matching recipe decides the outcome and
            // the method returns, so a later sword with the same grid is never offered.
            if (matchesRecipe(matrix, sword)) {
                // Check if player has permission to craft
                if (!player.hasPermission("renmebex.craft")) {
                    player.sendMessage("§cYou don't have permission to craft celestial swords.");
                    // Clearing the result leaves nothing in the output slot to take.
                    inventory.setResult(null);
                    return;
                }

                if (!sword.isCraftingEnabled()) {
                    player.sendMessage("§cCrafting of the " + sword.getDisplayName() + "§c is disabled on this server.");
                    inventory.setResult(null);
                    return;
                }

                // Check if sword can be crafted (unique)
                if (!swordTracker.canCraftSword(player, sword)) {
                    player.sendMessage("§cThe " + sword.getDisplayName() + "§c already exists in the world! Each sword can only be crafted once on the server.");
                    inventory.setResult(null);
                    return;
                }

                // Set the result item
                ItemStack result = GUIUtils.createSwordItem(sword);
                // A matched sword replaces whatever result vanilla computed for this grid.
                inventory.setResult(result);
                return;
            }
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // In a craft event the current item is the result-slot stack.
        ItemStack result = event.getCurrentItem();
        if (result == null || !result.hasItemMeta() || !result.getItemMeta().hasDisplayName()) {
            return;
        }

        // Check if it's a celestial sword
        String itemName = result.getItemMeta().getDisplayName().substring(2); // Remove color code
        // The display name is assumed to start with a two-character color code that substring(2)
        // drops, e.g. "§6Name" becomes "Name". A name shorter than two characters would throw.
        CelestialSword sword = CelestialSword.getByName(itemName);
        
        if (sword != null) {
            // Check permission
            if (!player.hasPermission("renmebex.craft")) {
                event.setCancelled(true);
                player.sendMessage("§cYou don't have permission to craft celestial swords.");
                return;
            }

            if (!sword.isCraftingEnabled()) {
                event.setCancelled(true);
                player.sendMessage("§cCrafting of the " + sword.getDisplayName() + "§c is disabled on this server.");
                return;
            }

            // Check if sword can be crafted
            if (!swordTracker.canCraftSword(player, sword)) {
                // Uniqueness is checked again at craft time because another player may have
                // crafted the same sword since the preview was shown.
                event.setCancelled(true);
                player.sendMessage("§cThe " + sword.getDisplayName() + "§c already exists in the world! Each sword can only be crafted once on the server.");
                return;
            }

            // Handle the crafted sword
            handleSwordCrafting(player, result, sword);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Taking a crafted result is a CraftItemEvent, which onCraft already tracks and announces.
        if (event instanceof CraftItemEvent) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Handle clicks on the crafting table result slot
        if (event.getClickedInventory() != null && 
            event.getClickedInventory().getType() == InventoryType.WORKBENCH && 
            event.getSlot() == 0) {
            
            // Slot 0 of a workbench inventory is the result slot, so a click here takes the
            // crafted item.
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem != null && clickedItem.hasItemMeta() && clickedItem.getItemMeta().hasDisplayName()) {
                String itemName = clickedItem.getItemMeta().getDisplayName().substring(2);
                CelestialSword sword = CelestialSword.getByName(itemName);
                
                if (sword != null) {
                    // Check permission
                    if (!player.hasPermission("renmebex.craft")) {
                        event.setCancelled(true);
                        player.sendMessage("§cYou don't have permission to craft celestial swords.");
                        return;
                    }

                    // Check if sword can be crafted
                    if (!swordTracker.canCraftSword(player, sword)) {
                        event.setCancelled(true);
                        player.sendMessage("§cThe " + sword.getDisplayName() + "§c already exists in the world! Each sword can only be crafted once on the server.");
                        return;
                    }

                    // Handle the crafted sword after the next tick to ensure it's in the inventory
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // This runs one tick later (1L) so the taken item has reached the
                            // player inventory. The first stack whose name matches is tracked,
                            // which may not be the stack just crafted. If no matching stack is in
                            // the contents yet, nothing is tracked.
                            for (ItemStack item : player.getInventory().getContents()) {
                                if (isCelestialSword(item, sword)) {
                                    handleSwordCrafting(player, item, sword);
                                    break;
                                }
                            }
                        }
                    }.runTaskLater(plugin, 1L);
                }
            }
        }
    }

    /**
     * Records ownership first, then tells the crafter, then broadcasts to everyone.
     */
    private void handleSwordCrafting(Player player, ItemStack swordItem, CelestialSword sword) {
        swordTracker.trackSword(player, swordItem, sword);
        player.sendMessage("§aYou have crafted the " + sword.getDisplayName() + "§a!");
        
        // Announce the crafting to all players
        AnnouncementManager.announceSwordCrafting(player, sword);
    }

    private boolean isCelestialSword(ItemStack item, CelestialSword sword) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return false;
        }
        String itemName = item.getItemMeta().getDisplayName().substring(2);
        return sword.getDisplayName().equals(itemName);
    }

    /**
     * Null and AIR slots both count as empty. A zero-length matrix also counts as empty.
     */
    private boolean isEmpty(ItemStack[] matrix) {
        for (ItemStack item : matrix) {
            if (item != null && item.getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matching is exact and positional, with no shifting or mirroring: slot i must hold recipe[i].
     * The recipe must have at least nine entries.
     */
    private boolean matchesRecipe(ItemStack[] matrix, CelestialSword sword) {
        Material[] recipe = sword.getRecipe();

        // Recipes need the full 3x3 grid; the player's 2x2 grid can't match
        if (matrix.length < 9) {
            return false;
        }
        
        for (int i = 0; i < 9; i++) {
            ItemStack item = matrix[i];
            Material required = recipe[i];
            
            // An empty slot matches only an AIR recipe entry. Any other required material fails on
            // the next check.
            if ((item == null || item.getType() == Material.AIR) && required == Material.AIR) {
                continue;
            }
            if (item == null || item.getType() != required) {
                return false;
            }
        }
        return true;
    }
}
