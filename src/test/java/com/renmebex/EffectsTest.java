/*
 * Checks the effects swords give on hit and while held. Hits are made with LivingEntity.damage
 * with a player as source, so the plugin sees a sword-wielding attacker. Held effects are driven
 * by PlayerItemHeldEvent and by the plugin's periodic check, which runs as the server ticks.
 * Feedback is read from the player's action bar.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EffectsTest extends PluginTestBase {
    private void hold(Player player, int slot) {
        // The event fires before the slot moves, with the old and new slot numbers, the order the
        // server uses.
        Bukkit.getPluginManager().callEvent(new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot));
        player.getInventory().setHeldItemSlot(slot);
    }

    private String lastBar(Player player) {
        List<String> bars = player.getActionBars();
        // Throws if the player has had no action bar yet.
        return bars.get(bars.size() - 1);
    }

    @Test
    void onHitEffectsPoisonBlindAndStrike() {
        World world = steve.getWorld();
        LivingEntity first = (LivingEntity) world.spawnEntity(new Location(world, 2.5, 64, 0.5), EntityType.ZOMBIE);
        LivingEntity second = (LivingEntity) world.spawnEntity(new Location(world, 2.5, 64, 0.5), EntityType.ZOMBIE);
        steve.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));
        bob.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));

        first.damage(1, steve);
        // Venom Edge poisons at amplifier 1 for 100 ticks.
        assertEquals(1, first.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertEquals(100, first.getPotionEffect(PotionEffectType.POISON).getDuration());
        assertEquals("§2Venom Edge effect applied!", lastBar(steve));
        second.damage(1, steve);
        // steve's next hit on another zombie poisons nothing while bob's hit right after does, so
        // the limit applies per attacker, not per target.
        assertFalse(second.hasPotionEffect(PotionEffectType.POISON));
        second.damage(1, bob);
        assertTrue(second.hasPotionEffect(PotionEffectType.POISON));

        steve.getInventory().setItemInMainHand(sword(CelestialSword.SHADOWBANE));
        second.damage(1, steve);
        // Shadowbane blinds for 60 ticks.
        assertEquals(60, second.getPotionEffect(PotionEffectType.BLINDNESS).getDuration());

        // In its mode, Thunderstrike calls lightning down on some hits; its holder takes none of it.
        steve.getInventory().setItemInMainHand(sword(CelestialSword.THUNDERSTRIKE));
        run(steve, "/cs ability");
        assertEquals("§eThunderstrike Mode: §aEnabled", lastBar(steve));
        // Hits of 0 damage, up to 60 of them, stop as soon as a LightningStrike entity exists, so
        // only the lightning can lower health inside the loop.
        for (int i = 0; i < 60 && world.getEntities().stream().noneMatch(e -> e instanceof LightningStrike); i++) {
            first.damage(0, steve);
        }
        // Zombie health 20, less 1 from the first Venom Edge hit and 5 from lightning, leaves at
        // most 14.
        assertTrue(first.getHealth() <= 14, "5 of lightning and 1 extra: " + first.getHealth());
        assertEquals(20, steve.getHealth());
        assertEquals(0, steve.getFireTicks());
        // The holder is unhurt and not burning, while bob is not spared.
        assertTrue(bob.getHealth() < 20);
    }

    @Test
    void heldEffectsComeAndGoWithTheSword() {
        PlayerInventory inventory = steve.getInventory();
        inventory.setItem(0, sword(CelestialSword.ECLIPSE_BLADE));
        run(steve, "/cs ability");
        // Eclipse Blade in slot 0 plus /cs ability gives invisibility.
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        drop(steve);
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // Twelve ticks later the sword is back in slot 0 and invisibility has returned.
        server.tick(12);
        assertNotNull(inventory.getItem(0));
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));

        inventory.setItem(1, sword(CelestialSword.PHOENIX_TALON));
        inventory.setItem(2, sword(CelestialSword.WINDBLADE));
        hold(steve, 1);
        // Holding Phoenix Talon gives fire resistance at amplifier 0, and the explosion hurts bob
        // but not steve.
        assertEquals(0, steve.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getAmplifier());
        steve.getWorld().createExplosion(steve.getLocation(), 2f, false, false, null);
        assertEquals(20, steve.getHealth());
        assertTrue(bob.getHealth() < 20);

        hold(steve, 2);
        assertFalse(steve.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        // Switching to Windblade drops fire resistance and gives speed at amplifier 1.
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        // Swapped in place, with no held-slot event: the periodic check trades one effect for the other.
        inventory.setItem(2, sword(CelestialSword.PHOENIX_TALON));
        server.tick(100);
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
        inventory.setItem(2, sword(CelestialSword.WINDBLADE));
        server.tick(100);
        assertFalse(steve.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        drop(steve);
        // Dropping Windblade takes its speed away at once.
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
    }
}
