/*
 * Drives the /cs command through run() as two players and checks the chat lines each gets back and
 * the items that land in their inventories. In these tests steve passes the give and reload
 * permission checks and bob does not. The help test counts lines per sender. The give tests
 * compare whole inventories against sword() copies of each CelestialSword. The reload test edits
 * sword_recipes.yml and sword_enchants.yml in the data folder, reloads, then reads the result back
 * through the recipe view and a fresh give; messages are matched with their § color codes, so any
 * wording or color change fails here.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTestBase {
    /**
     * Exact help lines used as markers: the give line must be missing from bob's help and both
     * must appear in steve's, which is how the permission filtering is detected.
     */
    private static final String GIVE_LINE = "§e/cs give <player> <sword-name> §7- Give a sword to a player";
    private static final String RELOAD_LINE = "§e/cs reload §7- Reload the plugin configuration";

    /**
     * Looks up a vanilla enchantment by its minecraft: namespaced key, so "sharpness" becomes
     * minecraft:sharpness.
     */
    private static Enchantment ench(String key) {
        return Enchantment.getByKey(NamespacedKey.minecraft(key));
    }

    /**
     * Only occupied slots, kept in slot order, so an expected list checks both which items arrived
     * and their order while gaps between slots are ignored.
     */
    private static List<ItemStack> items(Player p) {
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null).toList();
    }

    @Test
    void helpIsFilteredByPermissionCreatorAndUnknownSubcommand() {
        // Both counts include the header line; steve's help has 6 more lines than bob's 8, the
        // ones his permissions unlock.
        run(bob, "/cs");
        assertEquals(8, bob.getMessages().size());
        assertEquals("§6=== §eCelestial Swords Commands §6===", bob.getMessages().get(0));
        assertFalse(bob.getMessages().contains(GIVE_LINE));
        run(steve, "/cs help");
        assertEquals(14, steve.getMessages().size());
        assertTrue(steve.getMessages().containsAll(List.of(GIVE_LINE, RELOAD_LINE,
                "§e/cs cooldowns §7- Toggle ability cooldowns", "§e/cs craft <sword-name> on|off §7- Enable/disable crafting")));

        run(bob, "/cs creator");
        // The creator reply is one message with embedded newlines and no color codes, so it is
        // matched whole.
        assertEquals("=== Plugin Creator ===\nCreated by: ExampleAuthor\nClick here to visit creator's profile", last(bob));
        run(bob, "/cs nonsense");
        assertEquals("§cUnknown subcommand. Use /cs help for available commands.", last(bob));
    }

    @Test
    void giveSwordAllEveryoneAndMaterials() {
        // Sword names on the command line use hyphens for spaces, so "Venom-Edge" gives the sword
        // displayed as Venom Edge with a §6 prefix.
        run(steve, "/cs give Steve Venom-Edge");
        assertEquals("§aGave Venom Edge §ato Steve", last(steve));
        ItemMeta meta = steve.getInventory().getItem(0).getItemMeta();
        assertEquals("§6Venom Edge", meta.getDisplayName());
        assertEquals("§2Poison Effect: §7Applies poison for 15 seconds", meta.getLore().get(3));
        assertEquals(1005, meta.getCustomModelData());
        // The reload test shows these levels are read from sword_enchants.yml: changing the file
        // there changes what a fresh give carries.
        assertEquals(8, meta.getEnchantLevel(ench("sharpness")));
        assertEquals(4, meta.getEnchantLevel(ench("unbreaking")));
        assertEquals(5, meta.getEnchantLevel(ench("sweeping_edge")));

        // With "all", bob's inventory must hold one sword per CelestialSword constant in values()
        // order, and the last message he receives names Power House.
        run(steve, "/cs give Bob all");
        assertEquals("§aGave all Celestial Swords to Bob", last(steve));
        assertEquals(Arrays.stream(CelestialSword.values()).map(this::sword).toList(), items(bob));
        assertEquals("§aYou received a Power House§a!", last(bob));

        bob.getInventory().clear();
        // "*" reaches every online player: steve already holds Venom Edge in slot 0, so his
        // Windblade lands in slot 1, while bob's cleared inventory holds only it.
        run(steve, "/cs give * Windblade");
        assertEquals(sword(CelestialSword.WINDBLADE), steve.getInventory().getItem(1));
        assertEquals(List.of(sword(CelestialSword.WINDBLADE)), items(bob));

        bob.getInventory().clear();
        // The "materials" suffix gives the recipe's ingredients instead of the sword: one stack
        // per material in the listed order, sized by how many grid slots it fills, so ANVIL,
        // OBSIDIAN and IRON_BLOCK count 2 and the rest 1, which adds up to the 9 slots of a 3x3
        // grid.
        run(steve, "/cs give Bob Power-House materials");
        assertEquals("§aGave crafting materials for Power House §ato Bob", last(steve));
        List<ItemStack> expected = new ArrayList<>();
        for (Material m : new Material[]{Material.ANVIL, Material.NETHERITE_BLOCK, Material.OBSIDIAN,
                Material.NETHERITE_INGOT, Material.IRON_BLOCK, Material.STICK}) {
            expected.add(new ItemStack(m, m == Material.NETHERITE_BLOCK || m == Material.NETHERITE_INGOT || m == Material.STICK ? 1 : 2));
        }
        assertEquals(expected, items(bob));
    }

    @Test
    void giveErrors() {
        // The permission check comes first, so nothing reaches bob's inventory.
        run(bob, "/cs give Bob all");
        assertEquals("§cYou don't have permission to use this command!", last(bob));
        assertTrue(items(bob).isEmpty());
        run(steve, "/cs give Steve");
        assertEquals("§cUsage: /cs give <player> <sword-name>", last(steve));
        // An unknown player is reported before the sword name is looked at, whether the name is a
        // sword or "all".
        run(steve, "/cs give Nobody Windblade");
        assertEquals("§cPlayer not found!", last(steve));
        run(steve, "/cs give Nobody all");
        assertEquals("§cPlayer not found!", last(steve));
        // With "*" the bad name gets a single error line.
        run(steve, "/cs give * Excalibur");
        assertEquals("§cInvalid sword name!", last(steve));
        // Cleared so the count below covers only the next command.
        steve.getMessages().clear();
        run(steve, "/cs give Steve Excalibur materials");
        // With the materials form, the error lists the swords in hyphenated form after a header,
        // Dragon's-Wrath being the third line.
        assertEquals(12, steve.getMessages().size());
        assertEquals("§cInvalid sword name! Available swords:", steve.getMessages().get(0));
        assertEquals("§7- §fDragon's-Wrath", steve.getMessages().get(2));
        assertTrue(items(steve).isEmpty());
    }

    @Test
    void reloadReadsBothFilesAndInvalidMaterialFallsBackToAir() throws Exception {
        File recipesFile = new File(plugin.getDataFolder(), "sword_recipes.yml");
        YamlConfiguration recipes = YamlConfiguration.loadConfiguration(recipesFile);
        // Slot 0 gets an uppercase material name the reload accepts; slot 1 gets a lowercase one
        // it rejects with a warning, leaving that grid slot empty.
        recipes.set("venom_edge.recipe.0", "DIAMOND");
        recipes.set("venom_edge.recipe.1", "diamond");
        recipes.save(recipesFile);
        File enchantsFile = new File(plugin.getDataFolder(), "sword_enchants.yml");
        YamlConfiguration enchants = YamlConfiguration.loadConfiguration(enchantsFile);
        // Sharpness lowered to 2 and sweeping_edge deleted, so the next give must show both
        // changes.
        enchants.set("venom_edge.sharpness", 2);
        enchants.set("venom_edge.sweeping_edge", null);
        enchants.save(enchantsFile);
        List<String> warnings = new ArrayList<>();
        // Collects the raw message of every record sent to the RenmeBex logger so warnings can be
        // matched as strings; it is removed in finally so it cannot collect from later tests.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("RenmeBex").addHandler(handler);
        try {
            run(bob, "/cs reload");
            assertEquals("§cYou don't have permission to use this command!", last(bob));
            // A refused reload reads no files, so no warning is logged yet.
            assertTrue(warnings.isEmpty());
            run(steve, "/cs reload");
            assertEquals("§aSuccessfully reloaded RenmeBex configurations!", last(steve));
            assertTrue(warnings.contains("Invalid material name: diamond for sword: VENOM_EDGE"));

            run(steve, "/cs recipes");
            // Clicking slot 4 of the recipes menu opens the Venom Edge recipe view.
            Bukkit.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), 4, false));
            assertEquals("Venom Edge Recipe", steve.getOpenInventory().getTitle());
            assertEquals(new ItemStack(Material.DIAMOND), steve.getOpenInventory().getTopInventory().getItem(0));
            assertNull(steve.getOpenInventory().getTopInventory().getItem(1));
            // Slot 2 was not edited and keeps its default ingredient, so only the two edited slots
            // changed.
            assertEquals(new ItemStack(Material.FERMENTED_SPIDER_EYE), steve.getOpenInventory().getTopInventory().getItem(2));

            run(steve, "/cs give Steve Venom-Edge");
            ItemMeta meta = steve.getInventory().getItem(0).getItemMeta();
            assertEquals(2, meta.getEnchantLevel(ench("sharpness")));
            assertFalse(meta.hasEnchant(ench("sweeping_edge")));
        } finally {
            Logger.getLogger("RenmeBex").removeHandler(handler);
            // The reloaded recipe stays on the enum constant after this test, so it is set to null
            // here to keep later tests on the default recipe.
            CelestialSword.VENOM_EDGE.setConfigRecipe(null);
        }
    }
}
