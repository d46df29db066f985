/*
 * Tests the keys that fire a sword's ability without a command: F by default, and Q or sneak once
 * chosen with /cs trigger. It also tests Soul Reaver's heal on hit. Events are dispatched through
 * the plugin manager so every registered listener runs, and a cancelled event shows that a
 * listener handled the press. restoreTrigger resets the trigger state after each test.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;
import com.renmebex.utils.ActionBarManager;
import com.renmebex.utils.TriggerManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AbilityKeyTest extends PluginTestBase {
    @AfterEach
    void restoreTrigger() {
        // Otherwise a test that leaves steve choosing a trigger, or using a changed key, would
        // affect the next test.
        TriggerManager.setListeningForTrigger(steve, false);
        TriggerManager.setPlayerTrigger(steve, TriggerManager.DEFAULT_TRIGGER);
        ActionBarManager.stopPersistentCooldown(steve);
    }

    private <T extends Event & Cancellable> boolean cancelled(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private boolean pressF() {
        // The event's main-hand item is air and its off-hand item is the sword. AbilityListener
        // reads the player's inventory instead, so the held sword decides.
        return cancelled(new PlayerSwapHandItemsEvent(steve, new ItemStack(org.bukkit.Material.AIR), steve.getInventory().getItemInMainHand()));
    }

    @Test
    void fWithWindbladeDashesOncePerCooldown() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.WINDBLADE));
        assertTrue(pressF());
        assertEquals(new Vector(0, 0.5, 1.5), steve.getVelocity());
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        server.tick(1);
        List<String> bars = steve.getActionBars();
        // One tick later, the newest action bar starts with the Wind Blade name and a bracket.
        assertTrue(bars.get(bars.size() - 1).startsWith("§6Wind Blade §7["), bars.toString());

        steve.setVelocity(new Vector());
        steve.removePotionEffect(PotionEffectType.SPEED);
        // A second press during the cooldown gives neither dash nor speed; its return value is not
        // checked.
        pressF();
        assertEquals(new Vector(), steve.getVelocity());
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void qTriggerFiresTheAbilityAndKeepsTheSwordInHand() {
        steve.getInventory().setItemInMainHand(new ItemStack(org.bukkit.Material.STONE));
        run(steve, "/cs trigger");
        // While steve is choosing, Q is consumed to set the trigger instead of dropping the stone.
        assertTrue(drop(steve).isCancelled());
        assertEquals("§aTrigger set to: §bQ key §7(Drop Item)", last(steve));

        ItemStack blade = sword(CelestialSword.ECLIPSE_BLADE);
        steve.getInventory().setItemInMainHand(blade);
        assertTrue(drop(steve).isCancelled());
        // The ability waits one tick after the cancelled drop, so invisibility appears only after
        // server.tick(1).
        server.tick(1);
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(drop(steve).isCancelled());
        server.tick(1);
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertEquals(List.of("§5Eclipse Blade: §aInvisibility Activated", "§5Eclipse Blade: §cInvisibility Deactivated"), steve.getActionBars());
        // The cancelled drops leave the same blade in the main hand.
        assertEquals(blade, steve.getInventory().getItemInMainHand());

        steve.getInventory().setItemInMainHand(new ItemStack(org.bukkit.Material.STONE));
        // Q with no sword is an ordinary drop that empties the hand.
        assertFalse(drop(steve).isCancelled());
        assertEquals(org.bukkit.Material.AIR, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void chosenSneakTriggerReplacesF() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.SOUL_REAVER));
        run(steve, "/cs trigger");
        // The first sneak selects SHIFT, is not cancelled and fires nothing.
        assertFalse(cancelled(new PlayerToggleSneakEvent(steve, true)));
        assertEquals("§aTrigger set to: §bSHIFT key §7(Sneak)", last(steve));
        assertTrue(steve.getActionBars().isEmpty());

        assertTrue(cancelled(new PlayerToggleSneakEvent(steve, true)));
        assertEquals(List.of("§3Soul Reaver: §7Its power is passive, hit enemies to absorb their souls"), steve.getActionBars());
        // F is no longer the trigger, so it passes through and adds no action bar.
        assertFalse(pressF());
        assertEquals(1, steve.getActionBars().size());
    }

    @Test
    void noSwordInHandLeavesSwapAlone() {
        assertFalse(pressF());
        steve.getInventory().setItemInMainHand(new ItemStack(org.bukkit.Material.DIAMOND_SWORD));
        // A plain diamond sword has no item meta, so it is not a celestial sword.
        assertFalse(pressF());
        assertTrue(steve.getActionBars().isEmpty());
    }

    @Test
    void soulReaverHealsOnHitUpToMaximum() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.SOUL_REAVER));
        LivingEntity zombie = (LivingEntity) steve.getWorld().spawnEntity(steve.getLocation().add(1, 0, 0), EntityType.ZOMBIE);
        steve.setHealth(10);
        cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 4));
        // 10 + 1 from the normal heal.
        assertEquals(11.0, steve.getHealth());
        steve.setOnGround(false);
        steve.setFallDistance(2);
        cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 4));
        // Airborne with a fall distance of 2, the hit gives the 3-point critical heal: 11 + 3 =
        // 14.
        assertEquals(14.0, steve.getHealth());
        steve.setHealth(19);
        cancelled(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 4));
        // From 19, the heal stops at the 20 maximum.
        assertEquals(20.0, steve.getHealth());
    }
}
