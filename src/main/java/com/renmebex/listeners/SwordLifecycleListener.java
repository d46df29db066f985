package com.renmebex.listeners;

import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordInventoryChecker;
import com.renmebex.tracking.SwordTracker;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Death stores the owner's UUID on dropped swords, and despawn reads it back to stop tracking. A
 * dropped sword that is destroyed leaves tracking entirely, so it can be crafted again.
 */
public class SwordLifecycleListener implements Listener {
    private final SwordTracker swordTracker;

    /**
     * Starts the one periodic SwordInventoryChecker.
     */
    public SwordLifecycleListener(SwordTracker swordTracker, Plugin plugin) {
        this.swordTracker = swordTracker;
        new SwordInventoryChecker(plugin, swordTracker);
    }

    @EventHandler
    public void onItemDespawn(ItemDespawnEvent event) {
        ItemStack item = event.getEntity().getItemStack();
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return;
        }

        // Only the text after the first two characters is matched against sword names.
        String itemName = item.getItemMeta().getDisplayName().substring(2);
        CelestialSword sword = CelestialSword.getByName(itemName);

        if (sword == null) {
            return;
        }

        // If we find a sword that despawned and we can find its owner in the metadata
        // we can remove it from the tracker.
        if (item.getItemMeta().hasLocalizedName()) {
            // UUID.fromString throws on any localized name that is not a UUID string.
            try {
                String ownerUUID = item.getItemMeta().getLocalizedName();
                // getPlayer returns null for an offline owner, so tracking is left as it is then.
                Player owner = Bukkit.getPlayer(UUID.fromString(ownerUUID));
                if (owner != null) {
                    swordTracker.untrackSword(owner, sword);
                }
            } catch (IllegalArgumentException e) {
                // Localized name is not a valid UUID; nothing to untrack
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        event.getDrops().stream()
                .filter(item -> item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                        && item.getItemMeta().getDisplayName().length() >= 2)
                .forEach(item -> {
                    String itemName = item.getItemMeta().getDisplayName().substring(2);
                    CelestialSword sword = CelestialSword.getByName(itemName);

                    // If the item is a sword, store player UUID in localized name
                    // so we can track it if it despawns
                    if (sword != null) {
                        ItemMeta meta = item.getItemMeta();
                        // Drops are edited before they spawn, so the despawn handler can read this
                        // UUID.
                        meta.setLocalizedName(event.getEntity().getUniqueId().toString());
                        item.setItemMeta(meta);
                    }
                });
    }

    /**
     * A dropped sword hurt by fire, lava, cactus or an explosion is gone.
     */
    @EventHandler(ignoreCancelled = true)
    public void onItemDestroyed(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item item)) {
            return;
        }

        CelestialSword sword = swordTracker.getSwordType(item.getItemStack());
        if (sword != null) {
            swordTracker.removeSwordCompletely(sword);
        }
    }
}
