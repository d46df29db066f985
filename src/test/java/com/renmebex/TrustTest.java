/*
 * Checks the trust list: while Steve trusts Bob, Steve's sword hits on Bob are cancelled and its
 * poison is withheld, until Steve untrusts him. It also covers the refusals for the console, a
 * missing argument, unknown players and self-trust, and tab completion for an operator and for a
 * non-operator. TrustManager keeps trust past a test, so the after-each hook untrusts Bob.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;
import com.renmebex.trust.TrustManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrustTest extends PluginTestBase {
    @AfterEach
    void forgetTrust() {
        TrustManager.untrustPlayer(steve, bob);
    }

    private EntityDamageByEntityEvent hitBob() {
        // A 4-damage melee hit from Steve on Bob, fired directly so its cancelled flag shows the
        // listeners' decision.
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(steve, bob, DamageCause.ENTITY_ATTACK, 4);
        Bukkit.getPluginManager().callEvent(hit);
        return hit;
    }

    @Test
    void trustedPlayerIsSparedUntilUntrusted() {
        steve.getInventory().setItemInMainHand(sword(CelestialSword.VENOM_EDGE));
        run(steve, "/cs trust Bob");
        assertEquals("§aYou now trust §eBob§a. Your swords will not harm them.", last(steve));
        // Both sides are told, each from their own point of view.
        assertEquals("§eSteve §anow trusts you. Their swords will not harm you.", last(bob));
        assertTrue(hitBob().isCancelled());
        // The cancelled hit also withholds the sword's poison.
        assertFalse(bob.hasPotionEffect(PotionEffectType.POISON));

        run(steve, "/cs untrust Bob");
        assertEquals("§cYou no longer trust §eBob§c.", last(steve));
        assertFalse(hitBob().isCancelled());
        // Once trust is gone, the hit stands and leaves poison with amplifier 1.
        assertEquals(1, bob.getPotionEffect(PotionEffectType.POISON).getAmplifier());
    }

    @Test
    void trustErrorPaths() {
        console("cs trust Bob");
        List<String> said = Bukkit.getConsoleSender().getMessages();
        assertEquals("§cThis command can only be used by players!", said.get(said.size() - 1));
        run(steve, "/cs untrust");
        assertEquals("§cUsage: /cs untrust <player>", last(steve));
        run(steve, "/cs trust Nobody");
        assertEquals("§cPlayer not found!", last(steve));
        run(steve, "/cs untrust Nobody");
        assertEquals("§cPlayer not found!", last(steve));
        run(steve, "/cs trust Steve");
        assertEquals("§cYou cannot trust yourself!", last(steve));
        // The refusal leaves no self-trust behind.
        assertFalse(TrustManager.isTrusted(steve, steve));
    }

    @Test
    void tabCompletesSubcommandsAndArguments() {
        // Completion matches the subcommand prefix regardless of case, in the order shown.
        assertEquals(List.of("trust", "trigger"), server.tabComplete(steve, "cs TR"));
        assertEquals(List.of("Bob"), server.tabComplete(steve, "cs untrust b"));
        // The player argument may be *, and sword names complete in their hyphenated form.
        assertEquals(List.of("Skyfall-Blade"), server.tabComplete(steve, "cs give * sky"));
        // After the trailing space there is no further argument to complete.
        assertEquals(List.of(), server.tabComplete(steve, "cs trust Bob "));
        // Bob, no operator, is offered only what he may run, and not himself to trust.
        assertEquals(List.of("recipes", "trust", "untrust", "help", "creator", "trigger", "ability", "craftable"),
                server.tabComplete(bob, "cs "));
        // Operator-only subcommands get no argument completions for Bob.
        assertEquals(List.of(), server.tabComplete(bob, "cs give "));
        assertEquals(List.of("Steve"), server.tabComplete(bob, "cs trust "));
    }
}
