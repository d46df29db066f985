package com.renmebex.listeners;

import com.renmebex.abilities.AbilityManager;
import com.renmebex.abilities.EclipseBlade;
import com.renmebex.gui.CraftableGUI;
import com.renmebex.models.CelestialSword;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener that handles player cleanup when players quit
 * to prevent memory leaks and orphaned data
 */
public class PlayerCleanupListener implements Listener {

    private final AbilityManager abilityManager;
    private final SwordEffectsListener swordEffectsListener;

    public PlayerCleanupListener(AbilityManager abilityManager, SwordEffectsListener swordEffectsListener) {
        this.abilityManager = abilityManager;
        this.swordEffectsListener = swordEffectsListener;
    }

    /**
     * Handle player quit to clean up stored Eclipse Blade data
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Clean up Eclipse Blade data to prevent memory leaks
        EclipseBlade eclipseBlade = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
        // A null result passes through the cast, so this guards against the Eclipse Blade ability
        // not being registered. The effect cache below is cleared either way.
        if (eclipseBlade != null) {
            eclipseBlade.onPlayerQuitOrDeath(player);
        }

        // Clean up cached Eclipse Blade effect data
        swordEffectsListener.cleanupEclipseBladeData(player);
        SwordSelectionListener.cleanupPendingSelections(player);
        CraftableGUI.removePlayer(player);
    }
}
