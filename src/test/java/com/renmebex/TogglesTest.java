/*
 * Exercises the operator toggles: cooldowns per player, crafting per sword, and the two
 * announcement switches in AnnouncementManager. This state lives in static calls and on enum
 * constants, so it outlives a test; the after-each hook turns every toggle back on. Effects are
 * read from action bars, other players' and the console's messages, and the display names in open
 * menus. Bob, who lacks the permission, tries each command, and the console tries where relevant.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.cooldown.CooldownManager;
import com.renmebex.models.CelestialSword;
import com.renmebex.utils.AnnouncementManager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TogglesTest extends PluginTestBase {
    @AfterEach
    void restore() {
        CooldownManager.setCooldownEnabled(steve, true);
        for (CelestialSword s : CelestialSword.values()) {
            s.setCraftingEnabled(true);
        }
        AnnouncementManager.setSwordAnnouncementsEnabled(true);
        AnnouncementManager.setAnnouncePlayerNames(true);
    }

    /**
     * Each firing of the Venom Edge ability adds one action-bar line naming its poison, so the
     * count is the number of firings.
     */
    private long venomBars() {
        return steve.getActionBars().stream().filter(m -> m.contains("Venom Edge's poison")).count();
    }

    @Test
    void cooldownsToggleLetsAnAbilityFireTwice() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));
        run(steve, "/cs ability");
        // The second use falls inside the cooldown and adds nothing: the count is 1.
        run(steve, "/cs ability");
        assertEquals(1, venomBars());
        run(steve, "/cs cooldowns");
        assertEquals("§cCooldowns have been disabled for you.", last(steve));
        run(steve, "/cs ability");
        run(steve, "/cs ability");
        // With cooldowns off both uses fire, so the count is 1+2=3.
        assertEquals(3, venomBars());

        run(steve, "/cs cooldowns");
        assertEquals("§aCooldowns have been enabled for you.", last(steve));
        // Once cooldowns are back on, the next use is held back and the count stays 3.
        run(steve, "/cs ability");
        assertEquals(3, venomBars());

        run(bob, "/cs cooldowns");
        assertEquals("§cYou don't have permission to use this command!", last(bob));
        console("cs cooldowns");
        assertEquals("§cThis command can only be used by players!", consoleLast());
    }

    @Test
    void craftToggleHidesSwordAndIsBroadcast() {
        // The sword name is typed with a hyphen for the space. The change goes to every other
        // player and to the console, naming who made it.
        run(steve, "/cs craft Venom-Edge off");
        assertEquals("§cVenom Edge crafting has been disabled by Steve", last(bob));
        assertEquals("§cVenom Edge crafting has been disabled by Steve", consoleLast());
        run(steve, "/cs recipes");
        assertFalse(names(steve).contains("§6Venom Edge"));
        // Ten of the eleven swords keep a named item in the recipes menu.
        assertEquals(10, names(steve).size());
        run(bob, "/cs craftable");
        assertFalse(names(bob).contains("§6Venom Edge"));

        // Name and option are read case-insensitively: lower-case name, upper-case ON.
        run(steve, "/cs craft venom-edge ON");
        assertEquals("§aVenom Edge crafting has been enabled by Steve", last(bob));
        run(steve, "/cs recipes");
        assertTrue(names(steve).contains("§6Venom Edge"));

        String badToggle = "§cInvalid toggle option. Use 'on' or 'off'.";
        // craft and swordannouncements take on/off, while announceplayername takes true/false.
        run(steve, "/cs craft Venom-Edge maybe");
        assertEquals(badToggle, last(steve));
        run(steve, "/cs swordannouncements maybe");
        assertEquals(badToggle, last(steve));
        run(steve, "/cs announceplayername on");
        assertEquals("§cInvalid toggle option. Use 'true' or 'false'.", last(steve));
        run(steve, "/cs craft Nothing off");
        // An unknown name prints a header and then one line per sword, eleven in all, so the
        // header is the 12th line from the end.
        assertEquals("§cInvalid sword name! Available swords:", steve.getMessages().get(steve.getMessages().size() - 12));
        run(steve, "/cs craft Venom-Edge");
        assertEquals("§cUsage: /cs craft <sword-name> <on/off>", last(steve));
        run(bob, "/cs craft Venom-Edge off");
        assertEquals("§cYou don't have permission to use this command!", last(bob));
        // None of the rejected commands changed the crafting flag.
        assertTrue(CelestialSword.VENOM_EDGE.isCraftingEnabled());
    }

    @Test
    void announcementsCanBeSilencedOrMadeAnonymous() {
        run(steve, "/cs swordannouncements off");
        assertEquals("§cSword crafting announcements have been §4disabled§c.", last(steve));
        // Counting Bob's messages before crafting shows that a silenced craft adds none.
        int bobSaw = bob.getMessages().size();
        craft(steve, CelestialSword.VENOM_EDGE);
        assertEquals("§aYou have crafted the Venom Edge§a!", last(steve));
        assertEquals(bobSaw, bob.getMessages().size());

        run(steve, "/cs swordannouncements on");
        run(steve, "/cs announceplayername false");
        assertEquals("§cPlayer names will now be §4hidden§c in sword announcements.", last(steve));
        craft(bob, CelestialSword.SHADOWBANE);
        // An anonymous announcement names the sword but not the crafter, and both players receive
        // the same line.
        assertTrue(last(steve).contains("Shadowbane") && !last(steve).contains("Bob"), last(steve));
        assertEquals(last(steve), last(bob));

        run(steve, "/cs announceplayername true");
        assertEquals("§aPlayer names will now be §2shown§a in sword announcements.", last(steve));
        run(bob, "/cs swordannouncements off");
        assertEquals("§cYou don't have permission to use this command!", last(bob));
        run(bob, "/cs announceplayername false");
        assertEquals("§cYou don't have permission to use this command!", last(bob));
        // Bob's refused commands left both switches on.
        assertTrue(AnnouncementManager.areSwordAnnouncementsEnabled() && AnnouncementManager.isAnnouncePlayerNamesEnabled());
    }

    /** Takes the sword from a workbench's result slot, as the server fires it. */
    private void craft(Player player, CelestialSword sword) {
        // The bench's result slot holds the sword when the view opens, and the craft event is
        // built from that view.
        CraftingInventory bench = (CraftingInventory) server.createInventory(player, InventoryType.WORKBENCH);
        bench.setResult(sword(sword));
        player.openInventory(bench);
        Bukkit.getPluginManager().callEvent(new CraftItemEvent(player.getOpenInventory()));
    }

    private static String consoleLast() {
        List<String> lines = Bukkit.getConsoleSender().getMessages();
        // This expects at least one console message and throws on an empty list.
        return lines.get(lines.size() - 1);
    }

    private static List<String> names(Player player) {
        // Only items with a display name count; empty slots and items without meta are skipped.
        return Arrays.stream(player.getOpenInventory().getTopInventory().getContents())
                .filter(i -> i != null && i.getItemMeta() != null && i.getItemMeta().hasDisplayName())
                .map(i -> i.getItemMeta().getDisplayName()).toList();
    }
}
