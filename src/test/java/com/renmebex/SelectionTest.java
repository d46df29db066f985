/*
 * Follows the choice the plugin offers when a player who has one sword meets a second sword lying
 * on the ground. The pickup is held back and the player is prompted; /cswords select then opens a
 * menu whose Keep and Take buttons decide which sword remains. Pending choices are reached through
 * static calls on SwordSelectionListener and so outlive a test, which is why the after-each hook
 * clears Steve's. The test also covers a full inventory, a player with nothing pending, renamed
 * items and a rejoin.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.listeners.SwordSelectionListener;
import com.renmebex.models.CelestialSword;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SelectionTest extends PluginTestBase {
    @AfterEach
    void forget() {
        // Static state would otherwise carry Steve's pending choice into the next test.
        SwordSelectionListener.cleanupPendingSelections(steve);
    }

    /**
     * Opens the menu and clicks the given raw slot. It returns the view captured before the click,
     * so the buttons can still be read if the click closes the menu.
     */
    private InventoryView select(int slot) {
        run(steve, "/cswords select");
        InventoryView menu = steve.getOpenInventory();
        assertEquals("Choose Your Sword", menu.getTitle());
        InventoryClickEvent click = new InventoryClickEvent(menu, slot, false);
        Bukkit.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        return menu;
    }

    @Test
    void secondSwordOnTheGroundWaitsForTheChoice() {
        // Bob is moved away so the ground sword and the messages concern Steve only.
        bob.teleport(new Location(bob.getWorld(), 30, 64, 30));
        PlayerInventory inventory = steve.getInventory();
        inventory.setItem(0, sword(CelestialSword.VENOM_EDGE));
        steve.getMessages().clear();
        Item ground = steve.getWorld().dropItem(steve.getLocation(), sword(CelestialSword.SHADOWBANE));
        // After 40 ticks the second sword still lies on the ground, and the prompt's three lines
        // are all Steve has been told since the clear.
        server.tick(40);
        assertFalse(ground.isDead());
        assertEquals(List.of("You found a §6Shadowbane but you already have a §6Venom Edge.", "[Choose Which Sword to Keep]",
                "Click the button above to choose which sword to keep."), steve.getMessages());

        // Slot 11 is Keep: the old sword stays in slot 0 and the ground sword is left where it is.
        InventoryView menu = select(11);
        assertEquals("§aKeep This Sword", menu.getTopInventory().getItem(11).getItemMeta().getDisplayName());
        assertEquals("§eTake This Sword", menu.getTopInventory().getItem(15).getItemMeta().getDisplayName());
        assertEquals("§aYou chose to keep your current sword.", last(steve));
        assertFalse(ground.isDead());
        assertEquals("§6Venom Edge", inventory.getItem(0).getItemMeta().getDisplayName());
        // Raw slot 33 is the player's own slot 15, below the menu's Take button.
        inventory.setItem(15, sword(CelestialSword.WINDBLADE));
        // A click in the player's own slot below Take does nothing to the ground sword.
        select(33);
        assertFalse(ground.isDead());
        inventory.setItem(15, null);

        // The old sword gone and no room left: the new one stays on the ground, offered again.
        run(steve, "/cswords select");
        // The menu is opened first, then the old sword is cleared and all 36 slots are filled, so
        // Take finds no room and the sword stays on the ground.
        inventory.clear();
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, new ItemStack(Material.STONE));
        }
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), 15, false));
        assertEquals("§cYour inventory is full. The sword stays on the ground.", last(steve));
        assertFalse(ground.isDead());
        inventory.clear();
        inventory.setItem(0, sword(CelestialSword.VENOM_EDGE));
        server.tick(1);

        // Slot 15 is Take: the ground item is removed, Shadowbane replaces the old sword in slot
        // 0, and the view falls back to the player's own crafting screen.
        select(15);
        assertEquals("§aYou chose to take the new sword. Your old sword has been deleted.", last(steve));
        assertTrue(ground.isDead());
        assertEquals("§6Shadowbane", inventory.getItem(0).getItemMeta().getDisplayName());
        // Exactly one stack is left, so the old sword was deleted rather than moved elsewhere.
        assertEquals(1, Arrays.stream(inventory.getContents()).filter(i -> i != null).count());
        assertEquals("Crafting", steve.getOpenInventory().getTitle());

        run(bob, "/cswords select");
        // Bob has no pending choice to answer.
        assertEquals("§cThere is no sword selection pending.", last(bob));

        // Quitting clears a pending choice and its prompt limit. One-letter names are no swords,
        // picked up or in the inventory.
        ground = steve.getWorld().dropItem(steve.getLocation(), sword(CelestialSword.WINDBLADE));
        steve.getWorld().dropItem(steve.getLocation(), named("x"));
        server.tick(40);
        // thrown gathers every exception the server logs from handlers and tasks; none may come
        // from the ground sword or the renamed item.
        assertTrue(thrown.isEmpty(), thrown.toString());
        // Rejoining gives a new player object, and the test drops any pending choice for it.
        server.removePlayer(steve);
        steve = server.addPlayer("Steve", true);
        steve.getInventory().setItem(0, named("x"));
        steve.getInventory().setItem(1, sword(CelestialSword.VENOM_EDGE));
        // The reply arrives before any tick, so a pending choice from before the rejoin is gone.
        steve.chat("/cswords select");
        assertEquals("§cThere is no sword selection pending.", last(steve));
        server.tick(40);
        // The Windblade still on the ground prompts the rejoined player afresh within 40 ticks.
        assertEquals("Click the button above to choose which sword to keep.", last(steve));
    }
}
