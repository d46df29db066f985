/*
 * Fires Bukkit events straight at the plugin's listeners and checks whether each is cancelled and
 * what state follows. The tests cover fall damage under Skyfall Blade, moving swords into a chest,
 * Power House's launch on a falling hit, tracking of dead owners' and destroyed swords in
 * sword_data.yml, and Eclipse Blade's invisibility on quit. cancelled() reads the flag after every
 * listener has run. craft() has a player take a sword from a workbench result, so the plugin
 * records the craft.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ListenersTest extends PluginTestBase {
    /**
     * The bound lets one helper take any cancellable event and read isCancelled afterwards.
     */
    private <T extends Event & Cancellable> boolean cancelled(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /** The player takes the sword from a workbench's result slot, as the craft is tracked. */
    private CraftItemEvent craft(Player player, CelestialSword sword) {
        // No grid is filled: the result is set directly, so only the plugin's CraftItemEvent
        // handling is exercised.
        CraftingInventory bench = (CraftingInventory) server.createInventory(player, InventoryType.WORKBENCH);
        bench.setResult(sword(sword));
        player.openInventory(bench);
        // The event is returned so callers can read its cancellation or take the result with
        // getCurrentItem.
        CraftItemEvent event = new CraftItemEvent(player.getOpenInventory());
        Bukkit.getPluginManager().callEvent(event);
        player.closeInventory();
        return event;
    }

    private boolean tracked(String path) {
        // Read fresh on each call; contains is true for either a value or a section at the path.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "sword_data.yml")).contains(path);
    }

    @Test
    void skyfallBladeCancelsFallDamageOnly() {
        // Without the sword, fall damage goes through.
        assertFalse(cancelled(new EntityDamageEvent(steve, DamageCause.FALL, 6)));
        steve.getInventory().setItemInMainHand(sword(CelestialSword.SKYFALL_BLADE));
        assertTrue(cancelled(new EntityDamageEvent(steve, DamageCause.FALL, 6)));
        assertFalse(cancelled(new EntityDamageEvent(steve, DamageCause.LAVA, 6)));
    }

    @Test
    void swordIsRefusedByChestPlainItemIsNot() {
        Block block = steve.getWorld().getBlockAt(2, 64, 0);
        block.setType(Material.CHEST);
        steve.openInventory(((Chest) block.getState()).getInventory());
        // The same four moves are tried with the sword and with a diamond; each must be cancelled
        // only for the sword.
        for (ItemStack item : new ItemStack[]{sword(CelestialSword.THUNDERSTRIKE), new ItemStack(Material.DIAMOND)}) {
            boolean isSword = item.getType() != Material.DIAMOND;
            steve.getInventory().setItem(0, item);
            // With a 27-slot chest on top, raw slot 54 is hotbar slot 0, so this shift-clicks the
            // item there into the chest.
            assertEquals(isSword, cancelled(new InventoryClickEvent(steve.getOpenInventory(), 54, true)));
            steve.getInventory().setItem(0, null);
            steve.setItemOnCursor(item);
            // Places the cursor item into chest slot 0.
            assertEquals(isSword, cancelled(new InventoryClickEvent(steve.getOpenInventory(), 0, false)));
            // The drag covers chest slot 3 and raw slot 40 in the player's inventory, so any chest
            // slot in a drag is enough to refuse it.
            assertEquals(isSword, cancelled(new InventoryDragEvent(steve.getOpenInventory(), item, Map.of(3, item, 40, item))));
            steve.setItemOnCursor(null);
            // The number key 3 over chest slot 5 swaps hotbar slot 2 in.
            steve.getInventory().setItem(2, item);
            assertEquals(isSword, cancelled(new InventoryClickEvent(steve.getOpenInventory(), 5, false, 2)));
            steve.getInventory().setItem(2, null);
        }
        // One refusal message per sword move, four in all, and none for the diamond.
        assertEquals(4, steve.getMessages().stream().filter("§cCelestial Swords cannot be placed in containers."::equals).count());
    }

    @Test
    void fallingPowerHouseHitLaunchesGroundedDoesNot() throws Exception {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.POWER_HOUSE));
        LivingEntity zombie = (LivingEntity) steve.getWorld().spawnEntity(steve.getLocation().add(1, 0, 0), EntityType.ZOMBIE);
        assertFalse(cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 7)));
        // A grounded hit leaves the velocity at zero.
        assertEquals(new Vector(), steve.getVelocity());
        steve.setOnGround(false);
        steve.setFallDistance(4);
        cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 7));
        // Falling 4 blocks, the hit sets an upward velocity of 0.6 + 3 × 0.4 = 1.8 and resets the
        // fall distance.
        assertEquals(new Vector(0, 0.6 + 3 * 0.4, 0), steve.getVelocity());
        assertEquals(0, steve.getFallDistance());

        // Without Wind Burst in sword_enchants.yml, a newly given Power House launches nobody.
        File enchantsFile = new File(plugin.getDataFolder(), "sword_enchants.yml");
        YamlConfiguration enchants = YamlConfiguration.loadConfiguration(enchantsFile);
        // Deleting wind_burst and reloading only affects swords given afterwards, so the old one
        // is cleared and a new one given.
        enchants.set("power_house.wind_burst", null);
        enchants.save(enchantsFile);
        run(steve, "/cs reload");
        steve.getInventory().clear();
        run(steve, "/cs give Steve Power-House");
        // Velocity zeroed first so a leftover launch cannot hide the result.
        steve.setVelocity(new Vector());
        steve.setFallDistance(4);
        cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 7));
        assertEquals(new Vector(), steve.getVelocity());
    }

    @Test
    void deadOwnersSwordCarriesOwnerAndDespawnUntracks() {
        // A one-letter name dropped before the sword is passed over.
        steve.getInventory().setItem(0, named("x"));
        // craft() closes the bench without moving the result, so the sword is added to the
        // inventory here.
        steve.getInventory().addItem(craft(steve, CelestialSword.POWER_HOUSE).getCurrentItem());
        String owned = "players." + steve.getUniqueId() + ".POWER_HOUSE";
        assertTrue(tracked(owned));
        steve.setHealth(0);
        // The last Item entity is taken, the sword dropped after the named item.
        Item drop = (Item) steve.getWorld().getEntities().stream().filter(e -> e instanceof Item).reduce((a, b) -> b).orElseThrow();
        assertEquals(steve.getUniqueId().toString(), drop.getItemStack().getItemMeta().getLocalizedName());
        // One tick takes the drop to 6000 ticks lived, the age at which vanilla despawns items.
        drop.setTicksLived(5999);
        server.tick(1);
        assertTrue(drop.isDead());
        // Despawning removes steve's entry but leaves the global one.
        assertFalse(tracked(owned));
        assertTrue(tracked("global.POWER_HOUSE"));
    }

    @Test
    void destroyedDroppedSwordCanBeCraftedAgain() {
        ItemStack crafted = craft(steve, CelestialSword.POWER_HOUSE).getCurrentItem();
        // A second Power House is refused while the first is tracked.
        assertTrue(craft(bob, CelestialSword.POWER_HOUSE).isCancelled());
        Item drop = steve.getWorld().dropItem(steve.getLocation().add(20, 0, 0), crafted);
        // Lava damage to the dropped sword goes through and removes its global entry, after which
        // bob's craft passes.
        assertFalse(cancelled(new EntityDamageEvent(drop, DamageCause.LAVA, 4)));
        assertFalse(tracked("global.POWER_HOUSE"));
        assertFalse(craft(bob, CelestialSword.POWER_HOUSE).isCancelled());
        assertTrue(bob.getMessages().contains("§aYou have crafted the Power House§a!"));
    }

    @Test
    void quittingRemovesEclipseBladeInvisibility() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.ECLIPSE_BLADE));
        // The swap moves air to the main hand and Eclipse Blade to the off hand, which gives
        // invisibility.
        cancelled(new PlayerSwapHandItemsEvent(steve, new ItemStack(Material.AIR), steve.getInventory().getItemInMainHand()));
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        server.removePlayer(steve);
        // Removing the player from the server clears the effect.
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }
}
