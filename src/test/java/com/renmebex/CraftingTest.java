/*
 * Crafts Celestial Swords through a workbench by firing the PrepareItemCraftEvent and
 * CraftItemEvent the server would, then checks the plugin's crafting rules: one copy of each sword
 * on the server, no second sword while one is carried, the renmebex.craft permission, and the
 * per-sword /cs craft switch. lay builds the preview, craft asserts the craft event passes before
 * take moves the result into the inventory. Tracking is read back from sword_data.yml, where
 * global.<SWORD> and players.<uuid>.<SWORD> hold the id stored on the item under the sword_id key.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class CraftingTest extends PluginTestBase {
    /** Opens a workbench for the player, lays the sword's nine materials and fires the preview. */
    private InventoryView lay(Player player, CelestialSword sword) {
        // A holderless workbench; opening it makes the returned view the one both events receive.
        CraftingInventory bench = (CraftingInventory) server.createInventory(null, InventoryType.WORKBENCH);
        InventoryView view = player.openInventory(bench);
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            // One item of count 1 per recipe slot, in the recipe's slot order.
            matrix[i] = new ItemStack(sword.getRecipe()[i]);
        }
        bench.setMatrix(matrix);
        // Only the preview event fires here; the result the plugin sets or leaves empty is what
        // the null checks in the tests read.
        Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(view));
        return view;
    }

    /** The server's part of a taken result: into the inventory, the grid used up, the bench closed. */
    private ItemStack take(InventoryView view) {
        CraftingInventory bench = (CraftingInventory) view.getTopInventory();
        ItemStack result = bench.getResult();
        view.getPlayer().getInventory().addItem(result);
        // Cleared before closing so no ingredients are left in the grid.
        bench.clear();
        view.close();
        return result;
    }

    private ItemStack craft(Player player, CelestialSword sword) {
        InventoryView view = lay(player, sword);
        // The preview must already show the named sword, otherwise the craft event below would be
        // tested against an empty result.
        assertEquals("§6" + sword.getDisplayName(), ((CraftingInventory) view.getTopInventory()).getResult().getItemMeta().getDisplayName());
        CraftItemEvent craft = new CraftItemEvent(view);
        Bukkit.getPluginManager().callEvent(craft);
        assertFalse(craft.isCancelled());
        return take(view);
    }

    private String id(ItemStack item) {
        // Reads the string id the plugin writes under its own sword_id key; null for an item
        // without one.
        return item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "sword_id"), PersistentDataType.STRING);
    }

    private YamlConfiguration data() {
        // Loaded from disk on every call, so assertions see what the plugin saved.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "sword_data.yml"));
    }

    @Test
    void workbenchCraftsTracksAnnouncesAndRefuses() {
        // A one-letter name in the inventory is no sword.
        steve.getInventory().setItem(0, named("x"));
        ItemStack venom = craft(steve, CelestialSword.VENOM_EDGE);
        // One tick passes before the checks, so work the craft schedules for the next tick has
        // run.
        server.tick(1);
        assertNotNull(id(venom));
        assertEquals(1, bob.getMessages().size(), "announced once");
        // The same id is recorded twice, once globally and once under steve's uuid.
        assertEquals(id(venom), data().getString("global.VENOM_EDGE"));
        assertEquals(id(venom), data().getString("players." + steve.getUniqueId() + ".VENOM_EDGE"));
        assertTrue(steve.getMessages().contains("§aYou have crafted the Venom Edge§a!"));
        assertTrue(last(bob).contains("Venom Edge") && last(bob).contains("Steve"), last(bob));
        assertTrue(last(steve).contains("Venom Edge"));

        // The same sword again, another sword while holding one, and no renmebex.craft: no result.
        assertNull(((CraftingInventory) lay(bob, CelestialSword.VENOM_EDGE).getTopInventory()).getResult());
        // bob is told why the preview stays empty.
        assertTrue(bob.getMessages().contains("§cThe Venom Edge§c already exists in the world! Each sword can only be crafted once on the server."));
        // steve still carries Venom Edge, so a Shadowbane preview is refused.
        assertNull(((CraftingInventory) lay(steve, CelestialSword.SHADOWBANE).getTopInventory()).getResult());
        assertTrue(steve.getMessages().contains("§cYou cannot craft another Celestial Sword while you have one in your inventory."));
        bob.setPermission("renmebex.craft", false);
        assertNull(((CraftingInventory) lay(bob, CelestialSword.SHADOWBANE).getTopInventory()).getResult());
        assertEquals("§cYou don't have permission to craft celestial swords.", last(bob));

        // A preview made with the permission, taken after it is lost, is cancelled at the craft.
        bob.setPermission("renmebex.craft", true);
        InventoryView view = lay(bob, CelestialSword.SHADOWBANE);
        bob.setPermission("renmebex.craft", false);
        CraftItemEvent craft = new CraftItemEvent(view);
        Bukkit.getPluginManager().callEvent(craft);
        assertTrue(craft.isCancelled());

        // While /cs craft has it off, a shown result cannot be taken and the recipe gives none.
        bob.setPermission("renmebex.craft", true);
        view = lay(bob, CelestialSword.SHADOWBANE);
        run(steve, "/cs craft Shadowbane off");
        craft = new CraftItemEvent(view);
        Bukkit.getPluginManager().callEvent(craft);
        assertTrue(craft.isCancelled());
        assertEquals("§cCrafting of the Shadowbane§c is disabled on this server.", last(bob));
        // Even a fresh preview gets no result while crafting is switched off.
        assertNull(((CraftingInventory) lay(bob, CelestialSword.SHADOWBANE).getTopInventory()).getResult());
        run(steve, "/cs craft Shadowbane on");
        // Switched back on, the same recipe crafts fully and is tracked globally.
        craft(bob, CelestialSword.SHADOWBANE);
        assertNotNull(data().getString("global.SHADOWBANE"));
    }

    @Test
    void periodicCheckMovesTrackingToTheHolder() {
        ItemStack venom = craft(steve, CelestialSword.VENOM_EDGE);
        // The inventory is cleared, but the tracking written by the craft remains.
        steve.getInventory().clear();
        // Stored away, Steve's sword stays his: Bob's own copy and a copy on the ground are not it.
        bob.getInventory().addItem(sword(CelestialSword.VENOM_EDGE));
        Item copy = steve.getWorld().dropItem(new Location(steve.getWorld(), 50, 64, 50), sword(CelestialSword.VENOM_EDGE));
        // A hundred ticks let the periodic check run with the copies in place.
        server.tick(100);
        assertEquals(id(venom), data().getString("players." + steve.getUniqueId() + ".VENOM_EDGE"));
        copy.remove();
        bob.getInventory().clear();
        // This is the tracked item itself, now in bob's inventory.
        bob.getInventory().addItem(venom);
        server.tick(100);
        String moved = id(bob.getInventory().getItem(0));
        // The check gives the sword a new id rather than keeping the old one, writes it under bob
        // and globally, and deletes steve's whole section.
        assertFalse(moved.equals(id(venom)));
        assertEquals(moved, data().getString("players." + bob.getUniqueId() + ".VENOM_EDGE"));
        assertEquals(moved, data().getString("global.VENOM_EDGE"));
        assertNull(data().getConfigurationSection("players." + steve.getUniqueId()));
    }
}
