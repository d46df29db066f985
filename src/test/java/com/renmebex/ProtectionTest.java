/*
 * Checks that celestial swords are kept from hoppers, from item frames and from a second inventory
 * slot while the player already carries one. Events are fired directly through the plugin manager
 * and their cancelled flags read back, so the test sees the listeners' decisions without the
 * server carrying them out. The permission renmebex.multisword lifts the one-sword limit. The
 * player's last message shows which refusal fired.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Hopper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ProtectionTest extends PluginTestBase {
    /**
     * The cast means only cancellable events may be passed; any other event would throw
     * ClassCastException.
     */
    private boolean cancelled(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    @Test
    void swordsStayOutOfHoppersFramesAndASecondSlot() {
        World world = steve.getWorld();
        // The hopper sits one block under the drop point, and one tick lets it pull. The stick is
        // absorbed into hopper slot 0, while the sword stays on the ground.
        world.setType(5, 63, 5, Material.HOPPER);
        Item sword = world.dropItem(new Location(world, 5.5, 64, 5.5), sword(CelestialSword.VENOM_EDGE));
        Item stick = world.dropItem(new Location(world, 5.5, 64, 5.5), new ItemStack(Material.STICK));
        server.tick(1);
        assertFalse(sword.isDead());
        assertTrue(stick.isDead());
        assertEquals(Material.STICK, ((Hopper) world.getBlockAt(5, 63, 5).getState()).getInventory().getItem(0).getType());

        steve.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));
        // Right-clicking a fresh item frame while holding a sword is cancelled, and the player
        // gets a message.
        assertTrue(cancelled(new PlayerInteractEntityEvent(steve, world.spawnEntity(new Location(world, 1.5, 64, 0.5), EntityType.ITEM_FRAME))));
        assertEquals("§cCelestial Swords cannot be placed in item frames.", last(steve));

        // A second sword dragged or put from the cursor into the inventory (raw slot 33 is hotbar slot 1).
        ItemStack shadowbane = sword(CelestialSword.SHADOWBANE);
        InventoryView own = steve.getOpenInventory();
        // The main hand already holds Venom Edge, so dragging Shadowbane into hotbar slot 1 is
        // refused.
        assertTrue(cancelled(new InventoryDragEvent(own, shadowbane, Map.of(33, shadowbane))));
        assertEquals("§cYou cannot hold more than one Celestial Sword at a time.", last(steve));
        // With the permission the same placement from the cursor goes through. After the
        // permission is revoked, the messages are cleared so the next refusal is the last line.
        steve.setPermission("renmebex.multisword", true);
        steve.setItemOnCursor(shadowbane);
        assertFalse(cancelled(new InventoryClickEvent(own, 33, false)));
        steve.setPermission("renmebex.multisword", false);
        steve.getMessages().clear();
        assertTrue(cancelled(new InventoryClickEvent(own, 33, false)));
        assertEquals("§cYou cannot hold more than one Celestial Sword at a time.", last(steve));
        // The same, with a one-letter name clicked under the cursor's sword.
        steve.getInventory().setItem(1, named("x"));
        steve.setItemOnCursor(shadowbane);
        // The target slot now holds a renamed diamond sword, and the click is still cancelled.
        assertTrue(cancelled(new InventoryClickEvent(own, 33, false)));

        // A twin of the held sword taken out of a chest.
        steve.getInventory().clear();
        steve.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));
        // In a chest view, raw slot 0 is the chest's own first slot, so this click takes from the
        // chest and not from the player.
        InventoryView chest = steve.openInventory(server.createInventory(null, InventoryType.CHEST));
        chest.getTopInventory().setItem(0, sword(CelestialSword.VENOM_EDGE));
        // A second copy of the same sword type the player holds counts as a second sword and is
        // refused.
        assertTrue(cancelled(new InventoryClickEvent(chest, 0, false)));
    }
}
