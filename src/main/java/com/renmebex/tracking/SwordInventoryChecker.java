/*
 * Every CHECK_INTERVAL ticks, each online player's tracked celestial sword types are checked
 * against that player's inventory, looking for an item of that type that SwordTracker says the
 * player owns. If none is there, every world is searched for it. An owned sword found on the
 * ground ends tracking. One found in another player's inventory moves tracking to that holder. All
 * tracking state lives in the shared SwordTracker, and the timer starts as soon as an instance is
 * built.
 */
package com.renmebex.tracking;

import com.renmebex.models.CelestialSword;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SwordInventoryChecker {
    private final Plugin plugin;
    private final SwordTracker swordTracker;
    private static final long CHECK_INTERVAL = 100L; // 5 secondes en ticks

    public SwordInventoryChecker(Plugin plugin, SwordTracker swordTracker) {
        this.plugin = plugin;
        this.swordTracker = swordTracker;
        // Scheduling from the constructor means each new instance adds its own repeating task.
        startChecking();
    }

    private void startChecking() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    checkPlayerSwords(player);
                }
            }
        }.runTaskTimer(plugin, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    private void checkPlayerSwords(Player player) {
        for (CelestialSword swordType : CelestialSword.values()) {
            if (swordTracker.isSwordTracked(player, swordType)) {
                boolean foundInInventory = false;
                
                // Vérifier l'inventaire du joueur
                for (ItemStack item : player.getInventory().getContents()) {
                    // Both tests must pass: a same-named sword owned by someone else does not
                    // count as found.
                    if (item != null && isCelestialSword(item, swordType) && 
                        swordTracker.isSwordOwner(player, item)) {
                        foundInInventory = true;
                        break;
                    }
                }

                if (!foundInInventory) {
                    // If the world search finds nothing either, tracking is left unchanged and
                    // retried on the next cycle.
                    searchSwordInWorld(player, swordType);
                }
            }
        }
    }

    /**
     * Within each world, ground items are scanned before other players, so a dropped copy wins
     * over one held in that same world.
     */
    private void searchSwordInWorld(Player player, CelestialSword swordType) {
        // Rechercher dans tous les mondes
        for (World world : Bukkit.getWorlds()) {
            // Vérifier les items au sol
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Item) {
                    ItemStack itemStack = ((Item) entity).getItemStack();
                    // The player's own dropped sword ends tracking; the first match stops the
                    // whole search, including the remaining worlds.
                    if (isCelestialSword(itemStack, swordType) && swordTracker.isSwordOwner(player, itemStack)) {
                        swordTracker.untrackSword(player, swordType);
                        return;
                    }
                }
            }

            // Vérifier les inventaires des autres joueurs
            for (Player otherPlayer : world.getPlayers()) {
                // The player's own inventory was already scanned by checkPlayerSwords.
                if (otherPlayer.equals(player)) continue;
                
                for (ItemStack item : otherPlayer.getInventory().getContents()) {
                    // Empty slots can be null here; isCelestialSword returns false for them.
                    if (isCelestialSword(item, swordType) && swordTracker.isSwordOwner(player, item)) {
                        swordTracker.untrackSword(player, swordType);
                        // Tracking moves to the first other player found holding the player's sword.
                        swordTracker.trackSword(otherPlayer, item, swordType);
                        return;
                    }
                }
            }
        }
    }

    private boolean isCelestialSword(ItemStack item, CelestialSword swordType) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {
            return false;
        }
        String fullName = item.getItemMeta().getDisplayName();
        // This guard stops substring(2) from throwing on one-character names. For example,
        // "§bBlade" becomes "Blade" before the comparison.
        if (fullName.length() < 2) {
            return false;
        }
        String displayName = fullName.substring(2); // Enlever le préfixe de couleur
        return displayName.equals(swordType.getDisplayName());
    }
}
