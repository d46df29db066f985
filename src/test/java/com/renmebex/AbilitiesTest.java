/*
 * Tests each celestial sword's active ability through the /cs ability command with steve as the
 * user, checking action bar text, effects on spawned zombies, velocities and cooldowns. fire puts
 * the sword in steve's main hand and clears his action bars first, so bar sees only what that
 * activation showed. A second fire within the cooldown shows that the ability did nothing.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.cooldown.CooldownManager;
import com.renmebex.models.CelestialSword;

import org.bukkit.Location;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbilitiesTest extends PluginTestBase {
    /**
     * Moves bob to 100, 64, 100, out of reach of the area abilities, so only the spawned zombies
     * are hit.
     */
    @BeforeEach
    void bobAway() {
        bob.teleport(new Location(steve.getWorld(), 100, 64, 100));
    }

    /**
     * Undoes any /cs cooldowns toggle a test made, so the next test starts with cooldowns on.
     */
    @AfterEach
    void restore() {
        CooldownManager.setCooldownEnabled(steve, true);
    }

    private void fire(CelestialSword sword) {
        steve.getInventory().setItemInMainHand(sword(sword));
        steve.getActionBars().clear();
        run(steve, "/cs ability");
    }

    private boolean bar(String part) {
        return steve.getActionBars().stream().anyMatch(m -> m.contains(part));
    }

    private LivingEntity zombie(double x, double z) {
        return (LivingEntity) steve.getWorld().spawnEntity(new Location(steve.getWorld(), x, 64, z), EntityType.ZOMBIE);
    }

    @Test
    void abilityFiresTheHeldSwordsAbility() {
        // Indexed by sword.ordinal(), so the entries must follow CelestialSword's declaration
        // order.
        String[] shown = {"§6Skyfall §7[", "§6Dragon's Wrath §7[", "Shadowbane's darkness", "Thunderstrike Mode: §aEnabled",
            "Venom Edge's poison", "Invisibility Activated", "Soul Reaver: §7Its power is passive", "§6Phoenix Talon §7[",
            "Sonic Boom unleashed!", "Wind Blade grants", "Ground Strike §aactivated!"};
        for (CelestialSword sword : CelestialSword.values()) {
            fire(sword);
            assertTrue(bar(shown[sword.ordinal()]), sword + ": " + steve.getActionBars());
        }

        String noSword = "§cYou must be holding a Celestial Sword to use this command!";
        steve.getInventory().setItemInMainHand(null);
        run(steve, "/cs ability");
        assertEquals(noSword, last(steve));
        // A named item whose text after the first two characters is no sword name is refused like
        // an empty hand.
        steve.getInventory().setItemInMainHand(named("§6Excalibur"));
        run(steve, "/cs ability");
        assertEquals(noSword, last(steve));
    }

    @Test
    void areaAbilitiesHitAroundAndCoolDown() {
        // Spawned at x 3.5, close enough for Venom Edge, Shadowbane and Ground Strike.
        LivingEntity near = zombie(3.5, 0.5);
        fire(CelestialSword.VENOM_EDGE);
        // Amplifier 1 is Poison II, and slowness is applied alongside it.
        assertEquals(1, near.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertTrue(near.hasPotionEffect(PotionEffectType.SLOWNESS));
        near.removePotionEffect(PotionEffectType.POISON);
        // Poison is cleared before the second fire, so its absence proves the cooldown stopped the
        // ability.
        fire(CelestialSword.VENOM_EDGE);
        assertFalse(near.hasPotionEffect(PotionEffectType.POISON));

        fire(CelestialSword.SHADOWBANE);
        assertTrue(near.hasPotionEffect(PotionEffectType.WEAKNESS) && near.hasPotionEffect(PotionEffectType.BLINDNESS));
        near.removePotionEffect(PotionEffectType.WEAKNESS);
        fire(CelestialSword.SHADOWBANE);
        assertFalse(near.hasPotionEffect(PotionEffectType.WEAKNESS));

        // Ground Strike: 6 damage and a launch to everything within 15 blocks.
        fire(CelestialSword.POWER_HOUSE);
        // The zombie starts at 20 health: 20 - 6 = 14.
        assertEquals(14, near.getHealth(), 1e-9);
        assertEquals(4.8, near.getVelocity().getY(), 1e-9);
        fire(CelestialSword.POWER_HOUSE);
        // The health stays at 14 because the cooldown blocked the second strike.
        assertEquals(14, near.getHealth(), 1e-9);
        near.remove();

        // Dragon's Wrath: a cloud on the block looked at (10 ahead in open air) that withers and hurts each second.
        LivingEntity inCloud = zombie(0.5, 10.5);
        fire(CelestialSword.DRAGONS_WRATH);
        AreaEffectCloud cloud = (AreaEffectCloud) steve.getWorld().getEntities().stream()
                .filter(e -> e instanceof AreaEffectCloud).findFirst().orElseThrow();
        assertEquals(new Location(steve.getWorld(), 0, 66, 10), cloud.getLocation());
        assertEquals(4, cloud.getRadius());
        // 20 - 2 on the first pass; another 2 after 20 ticks brings it to 16.
        assertEquals(18, inCloud.getHealth(), 1e-9);
        assertTrue(inCloud.hasPotionEffect(PotionEffectType.WITHER));
        server.tick(20);
        assertEquals(16, inCloud.getHealth(), 1e-9);
        fire(CelestialSword.DRAGONS_WRATH);
        // Only the first cloud exists after the blocked second fire.
        assertEquals(1, steve.getWorld().getEntities().stream().filter(e -> e instanceof AreaEffectCloud).count());
        inCloud.remove();

        // Warden's Oath: the cone ahead is hit, what is behind is not.
        LivingEntity ahead = zombie(0.5, 5.5);
        LivingEntity behind = zombie(0.5, -4.5);
        fire(CelestialSword.WARDENS_OATH);
        assertTrue(ahead.isDead());
        assertEquals(20, behind.getHealth(), 1e-9);
        // Moving behind into the cone shows that the second fire, under cooldown, deals nothing.
        behind.teleport(new Location(steve.getWorld(), 0.5, 64, 5.5));
        fire(CelestialSword.WARDENS_OATH);
        assertEquals(20, behind.getHealth(), 1e-9);

        // Skyfall: launched upwards from the ground, which is no landing; the landing explodes around the player.
        fire(CelestialSword.SKYFALL_BLADE);
        assertEquals(2.5, steve.getVelocity().getY(), 1e-9);
        server.tick(1);
        assertEquals(20, behind.getHealth(), 1e-9);
        steve.setOnGround(false);
        server.tick(5);
        assertEquals(20, behind.getHealth(), 1e-9);
        // Only this return to the ground counts as the landing; behind, now standing 5 blocks
        // along z, dies in the explosion.
        steve.setOnGround(true);
        server.tick(1);
        assertTrue(behind.isDead());
        assertTrue(bar("Skyfall Impact!"));
        // Velocity is zeroed so that a launch blocked by the cooldown shows as 0.
        steve.setVelocity(new Vector());
        fire(CelestialSword.SKYFALL_BLADE);
        assertEquals(0, steve.getVelocity().getY(), 1e-9);
        // Cooldowns off: a second launch in flight ends in one landing, and its task stops with it.
        run(steve, "/cs cooldowns");
        fire(CelestialSword.SKYFALL_BLADE);
        steve.setOnGround(false);
        fire(CelestialSword.SKYFALL_BLADE);
        steve.setOnGround(true);
        server.tick(3);
        // Two launches before one landing must leave thrown empty once the landing is handled.
        assertTrue(thrown.isEmpty(), thrown.toString());
    }

    @Test
    void selfAbilitiesToggleDashAndShoot() {
        fire(CelestialSword.THUNDERSTRIKE);
        assertTrue(bar("Thunderstrike Mode: §aEnabled"));
        // Under cooldown, the second toggle sends no action bar at all.
        fire(CelestialSword.THUNDERSTRIKE);
        assertTrue(steve.getActionBars().isEmpty());
        run(steve, "/cs cooldowns");
        fire(CelestialSword.THUNDERSTRIKE);
        assertTrue(bar("Thunderstrike Mode: §cDisabled"));
        // The second /cs cooldowns turns cooldowns back on before the next swords.
        run(steve, "/cs cooldowns");

        fire(CelestialSword.ECLIPSE_BLADE);
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // Eclipse Blade's second fire turns invisibility off instead of being blocked.
        fire(CelestialSword.ECLIPSE_BLADE);
        assertFalse(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(bar("Invisibility Deactivated"));

        fire(CelestialSword.WINDBLADE);
        assertEquals(new Vector(0, 0.5, 1.5), steve.getVelocity());
        steve.setVelocity(new Vector());
        fire(CelestialSword.WINDBLADE);
        assertEquals(new Vector(), steve.getVelocity());

        LivingEntity target = zombie(0.5, 6.5);
        steve.getInventory().setItemInMainHand(sword(CelestialSword.PHOENIX_TALON));
        // Sent through chat rather than fire, so earlier action bars stay in place.
        steve.chat("/cs ability");
        Fireball ball = (Fireball) steve.getWorld().getEntities().stream()
                .filter(e -> e instanceof Fireball).findFirst().orElseThrow();
        assertEquals(steve, ball.getShooter());
        server.tick(4);
        // After 4 ticks the fireball has hit the zombie at z 6.5 and is gone, while steve keeps
        // all 20 health.
        assertTrue(ball.isDead() && target.isDead());
        assertEquals(20, steve.getHealth(), 1e-9);
        fire(CelestialSword.PHOENIX_TALON);
        // The cooldown stops a second fireball from spawning.
        assertFalse(steve.getWorld().getEntities().stream().anyMatch(e -> e instanceof Fireball));
    }
}
