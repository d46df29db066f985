/*
 * Drives the plugin's recipe and craftable menus through typed commands and simulated inventory
 * clicks, checking titles, slot contents and that every click is cancelled. Commands go through
 * run, which chats the line and then ticks once, so the menu is already open when the assertions
 * read its top inventory. A raw slot below the top inventory's size reaches the menu, and a larger
 * one lands in the player's own inventory; the tests use both kinds to show which clicks change
 * the view and which do not. Each command is also sent from the console to check the players-only
 * refusal.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenusTest extends PluginTestBase {
    /**
     * Enum order is also slot order here: the recipe menu puts each sword at its ordinal, and the
     * craftable pages list the swords in this order.
     */
    private static final CelestialSword[] SWORDS = CelestialSword.values();

    private void click(Player p, int rawSlot) {
        // The event is fired straight through the plugin manager, so the cancelled flag read back
        // is the listeners' decision alone.
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), rawSlot, false);
        Bukkit.getPluginManager().callEvent(e);
        // Every click the tests send must come back cancelled, whether it hits a button, an empty
        // menu slot or the player's own inventory, so no item can be taken out of a menu.
        assertTrue(e.isCancelled());
    }

    private Inventory top(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    private String name(Player p, int slot) {
        ItemStack item = top(p).getItem(slot);
        // An empty slot yields null instead of throwing, so callers can compare the result with
        // assertEquals directly.
        return item == null ? null : item.getItemMeta().getDisplayName();
    }

    @Test
    void recipesMenuOpensRecipeAndGoesBack() {
        run(steve, "/cs recipes");
        assertEquals("Celestial Swords Recipes", steve.getOpenInventory().getTitle());
        // Eighteen slots, two rows of nine, hold all eleven swords at their ordinals (slots 0 to
        // 10).
        assertEquals(18, top(steve).getSize());
        for (CelestialSword s : SWORDS) {
            assertEquals(sword(s), top(steve).getItem(s.ordinal()));
        }

        // Ordinal 1 is the sword whose recipe opens, as the title on the next line confirms.
        click(steve, 1);
        assertEquals("Dragon's Wrath Recipe", steve.getOpenInventory().getTitle());
        // The 3x3 recipe sits in the top-left of a nine-wide menu, so grid row r and column c map
        // to slot 9r+c; entry 4 (row 1, column 1) lands in slot 10.
        int[] grid = {0, 1, 2, 9, 10, 11, 18, 19, 20};
        for (int i = 0; i < 9; i++) {
            assertEquals(new ItemStack(CelestialSword.DRAGONS_WRATH.getDefaultRecipe()[i]), top(steve).getItem(grid[i]));
        }
        // The finished sword shows in slot 14, to the right of the grid, and the barrier in slot
        // 26 is the back button.
        assertEquals(sword(CelestialSword.DRAGONS_WRATH), top(steve).getItem(14));
        assertEquals(Material.BARRIER, top(steve).getItem(26).getType());
        // Clicks on a grid slot and on raw slots 30 and 44, which lie past this menu's slots in
        // the player's own inventory, leave the recipe view open.
        click(steve, 0);
        click(steve, 30);
        click(steve, 44);
        assertEquals("Dragon's Wrath Recipe", steve.getOpenInventory().getTitle());
        click(steve, 26);
        assertEquals("Celestial Swords Recipes", steve.getOpenInventory().getTitle());
        // Slot 15 is past the eleventh sword and holds nothing, so clicking it keeps the recipes
        // menu open.
        click(steve, 15);
        assertEquals("Celestial Swords Recipes", steve.getOpenInventory().getTitle());

        console("cs recipes");
        assertEquals("§cThis command can only be used by players!", last(Bukkit.getConsoleSender()));
    }

    /**
     * Unlike the base class's last, this expects the sender to have received at least one message,
     * and it throws on an empty list.
     */
    private static String last(org.bukkit.command.CommandSender s) {
        return s.getMessages().get(s.getMessages().size() - 1);
    }

    @Test
    void craftableMenuPagesAndOpensRecipe() {
        run(steve, "/cs craftable");
        assertEquals("Available Celestial Swords (Page 1)", steve.getOpenInventory().getTitle());
        // Page 1 shows the first seven swords in slots 10 to 16, the middle of the second row.
        for (int i = 0; i < 7; i++) {
            assertEquals("§6" + SWORDS[i].getDisplayName(), name(steve, 10 + i));
        }
        // Slot 18 holds no previous-page button on the first page.
        assertNull(top(steve).getItem(18));
        assertEquals("§eNext Page →", name(steve, 26));
        assertEquals("§ePage 1 of 2", name(steve, 22));
        // Raw slots 36 and 44 are the player's own slots 18 and 26, below the menu: no page turn.
        steve.getInventory().setItem(26, new ItemStack(Material.STONE));
        click(steve, 44);
        assertEquals("Available Celestial Swords (Page 1)", steve.getOpenInventory().getTitle());

        // Slot 26 is the next-page button; seven swords per page give two pages for eleven swords.
        click(steve, 26);
        assertEquals("Available Celestial Swords (Page 2)", steve.getOpenInventory().getTitle());
        // Page 2 starts again at slot 10 with index 7, so index i sits at slot 3+i: index 7 goes
        // to slot 10 and index 10 to slot 13.
        for (int i = 7; i < 11; i++) {
            assertEquals("§6" + SWORDS[i].getDisplayName(), name(steve, 3 + i));
        }
        assertNull(top(steve).getItem(14));
        assertNull(top(steve).getItem(26));
        assertEquals("§e← Previous Page", name(steve, 18));
        assertEquals("§ePage 2 of 2", name(steve, 22));
        // The stone fills raw slot 36, the player's own slot 18 below the menu's previous-page
        // button; that click, the empty slot 26 on the last page and the page label in slot 22
        // must not turn the page.
        steve.getInventory().setItem(18, new ItemStack(Material.STONE));
        click(steve, 36);
        click(steve, 26);
        click(steve, 22);
        assertEquals("Available Celestial Swords (Page 2)", steve.getOpenInventory().getTitle());

        // Slot 18 is the previous-page button on page 2.
        click(steve, 18);
        assertEquals("Available Celestial Swords (Page 1)", steve.getOpenInventory().getTitle());
        // Slot 12 on page 1 holds index 2, which opens that sword's recipe view.
        click(steve, 12);
        assertEquals("Shadowbane Recipe", steve.getOpenInventory().getTitle());
    }

    @Test
    void craftableMenuEmptyWhileHoldingASwordAndConsoleRefused() {
        // Holding any sword empties the craftable list for that player.
        bob.getInventory().addItem(sword(CelestialSword.WINDBLADE));
        run(bob, "/cs craftable");
        assertEquals("No Craftable Swords Available", bob.getOpenInventory().getTitle());
        assertEquals("§7Available swords: §e0", top(bob).getItem(0).getItemMeta().getLore().get(1));
        assertNull(top(bob).getItem(10));
        assertNull(top(bob).getItem(26));
        assertEquals("§cYou cannot craft another Celestial Sword while you have one in your inventory.", last(bob));
        // A click on an empty slot of the empty menu keeps the menu open.
        click(bob, 8);
        assertEquals("No Craftable Swords Available", bob.getOpenInventory().getTitle());

        console("cs craftable");
        assertEquals("§cThis command can only be used by players!", last(Bukkit.getConsoleSender()));
    }
}
