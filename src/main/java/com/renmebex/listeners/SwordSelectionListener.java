/*
 * Intercepts a player picking up a second celestial sword, holds the ground item for a later
 * choice, and lets the player open that choice through a chat command. The pickup handler
 * recognises swords by display name and cancels the pickup when the player already carries one and
 * lacks the multi-sword permission. It then stores the ground item in a static per-player map and
 * sends a clickable prompt, limited by a per-player cooldown. The command handler reads that map,
 * rechecks the inventory and hands both items to the selection GUI. Both static maps are shared by
 * every instance and cleared per player through cleanupPendingSelections.
 */
package com.renmebex.listeners;

import com.renmebex.gui.SwordSelectionGUI;
import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;

public class SwordSelectionListener implements Listener {
    private final Plugin plugin;
    private final SwordTracker swordTracker;
    private static final String SELECTION_COMMAND = "/cswords select";
    /**
     * Holds one pending ground item per player; a later cancelled pickup replaces the earlier
     * entry. The entity itself is stored, so the command handler must check isDead before using
     * it.
     */
    private static final Map<UUID, Item> pendingSelections = new HashMap<>();
    /**
     * Time in milliseconds of the last prompt sent to each player; in this class only
     * cleanupPendingSelections removes entries.
     */
    private static final Map<UUID, Long> messageTimestamps = new HashMap<>();
    private static final long MESSAGE_COOLDOWN_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * hasPermission is called with this object, and PermissionDefault.FALSE means nobody,
     * operators included, holds it unless it is granted explicitly.
     */
    private static final Permission MULTI_SWORD_PERMISSION = new Permission(
        "renmebex.multisword",
        "Allows players to hold more than one celestial sword",
        PermissionDefault.FALSE
    );

    public SwordSelectionListener(Plugin plugin, SwordTracker swordTracker) {
        this.plugin = plugin;
        this.swordTracker = swordTracker;
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // Only players are handled; other entities picking up a sword are left alone.
        if (!(event.getEntity() instanceof Player)) return;
        
        Player player = (Player) event.getEntity();
        Item item = event.getItem();
        ItemStack itemStack = item.getItemStack();
        
        // Check if the item is a Celestial Sword
        if (!itemStack.hasItemMeta() || !itemStack.getItemMeta().hasDisplayName()
            || itemStack.getItemMeta().getDisplayName().length() < 2) return;
        
        // Drops the first two characters, a colour code prefix, before matching.
        String itemName = itemStack.getItemMeta().getDisplayName().substring(2);
        // A name that maps to no sword ends here, so ordinary items are never intercepted.
        // Example: a display name whose text after the first two characters is "Soul Reaver"
        // matches SOUL_REAVER.
        CelestialSword groundSword = CelestialSword.getByName(itemName);
        if (groundSword == null) return;
        
        // Check if player already has a Celestial Sword
        ItemStack currentSword = null;
        // Uses the same name check as for the ground item; the first matching stack in inventory
        // order is taken as the current sword.
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (invItem != null && invItem.hasItemMeta() && invItem.getItemMeta().hasDisplayName()
                && invItem.getItemMeta().getDisplayName().length() >= 2) {
                String invItemName = invItem.getItemMeta().getDisplayName().substring(2);
                CelestialSword existingSword = CelestialSword.getByName(invItemName);
                if (existingSword != null) {
                    currentSword = invItem;
                    break;
                }
            }
        }
        
        // With no sword already carried, this handler lets the pickup go ahead, so a first sword
        // is collected normally.
        if (currentSword != null) {
            // Check if player has permission to hold more than one sword
            if (player.hasPermission(MULTI_SWORD_PERMISSION)) {
                // Allow pickup without showing message
                return;
            }
            
            // Cancel the pickup and store it for later selection
            event.setCancelled(true);
            // The item is stored before the prompt, so the command still works when the cooldown
            // suppresses the message.
            pendingSelections.put(player.getUniqueId(), item);
            
            sendSelectionMessage(player, currentSword, itemStack);
        }
    }
    
    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String command = event.getMessage();
        
        // Any message starting with this prefix is intercepted, and cancelling the event stops the
        // server from dispatching it as a normal command.
        if (command.startsWith(SELECTION_COMMAND)) {
            event.setCancelled(true);
            
            Item groundItem = pendingSelections.get(player.getUniqueId());
            // The stale entry is removed here, so repeated commands keep reporting that nothing is
            // pending.
            if (groundItem == null || groundItem.isDead()) {
                player.sendMessage("§cThere is no sword selection pending.");
                pendingSelections.remove(player.getUniqueId());
                return;
            }
            
            // Get player's current sword
            ItemStack currentSword = null;
            // The inventory is scanned again because the player may have dropped or moved the
            // sword since the pickup was cancelled.
            for (ItemStack invItem : player.getInventory().getContents()) {
                if (invItem != null && invItem.hasItemMeta() && invItem.getItemMeta().hasDisplayName()
                    && invItem.getItemMeta().getDisplayName().length() >= 2) {
                    String invItemName = invItem.getItemMeta().getDisplayName().substring(2);
                    CelestialSword existingSword = CelestialSword.getByName(invItemName);
                    if (existingSword != null) {
                        currentSword = invItem;
                        break;
                    }
                }
            }
            
            // Only the two failure paths remove the pending entry; the success path below leaves
            // it in place.
            if (currentSword == null) {
                player.sendMessage("§cYou no longer have a celestial sword in your inventory.");
                pendingSelections.remove(player.getUniqueId());
                return;
            }
            
            // Open the selection GUI
            SwordSelectionGUI.openSelectionGUI(player, currentSword, groundItem);
        }
    }

    /**
     * The cooldown applies only to the chat prompt; the pickup has already been cancelled and
     * recorded by the caller. Example: a prompt at 0 ms followed by another pickup at 4000 ms
     * gives 4000 < 10000, so no message is sent. At exactly 10000 ms the check fails and the
     * message is sent again.
     */
    private void sendSelectionMessage(Player player, ItemStack currentSword, ItemStack groundSword) {
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        
        // Check if we should send the message based on cooldown
        if (messageTimestamps.containsKey(playerId)) {
            long lastMessageTime = messageTimestamps.get(playerId);
            if (currentTime - lastMessageTime < MESSAGE_COOLDOWN_MS) {
                return; // Skip sending the message
            }
        }
        
        // Update the timestamp
        messageTimestamps.put(playerId, currentTime);
        
        // The full display names are used, including their first two characters, unlike the
        // trimmed names used for matching.
        String currentSwordName = currentSword.getItemMeta().getDisplayName();
        String groundSwordName = groundSword.getItemMeta().getDisplayName();
        
        Component message = Component.text("You found a ").color(NamedTextColor.GOLD)
            .append(Component.text(groundSwordName).color(NamedTextColor.YELLOW))
            .append(Component.text(" but you already have a ").color(NamedTextColor.GOLD))
            .append(Component.text(currentSwordName).color(NamedTextColor.YELLOW))
            .append(Component.text(".").color(NamedTextColor.GOLD));

        // Button that runs the selection command
        Component button = Component.text("[Choose Which Sword to Keep]")
            .color(NamedTextColor.GREEN)
            .decorate(TextDecoration.BOLD)
            .clickEvent(ClickEvent.runCommand(SELECTION_COMMAND));

        player.sendMessage(message);
        player.sendMessage(button);
        player.sendMessage(Component.text("Click the button above to choose which sword to keep.").color(NamedTextColor.GRAY));
    }

    /**
     * Removes both per-player entries at once, so the next pickup starts with no pending item and
     * no cooldown.
     */
    public static void cleanupPendingSelections(Player player) {
        UUID playerId = player.getUniqueId();
        pendingSelections.remove(playerId);
        messageTimestamps.remove(playerId);
    }
}
