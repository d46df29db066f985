/*
 * Walks the trigger-key capture: /cs trigger starts listening, and the next key the plugin accepts
 * becomes the player's trigger. The press helper fires one event and then checks the stored
 * trigger, whether that key's own action was cancelled, and whether listening ended. The trigger
 * and the listening flag are held by TriggerManager beyond a test, so the after-each hook resets
 * both to their defaults.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.utils.TriggerManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TriggerTest extends PluginTestBase {
    @AfterEach
    void restore() {
        TriggerManager.setListeningForTrigger(steve, false);
        // DEFAULT_TRIGGER is "F", as the first status line shows.
        TriggerManager.setPlayerTrigger(steve, TriggerManager.DEFAULT_TRIGGER);
    }

    @Test
    void nextKeyBecomesTheTrigger() {
        ItemStack stone = new ItemStack(Material.STONE);
        run(steve, "/cs trigger");
        // The current trigger is the second-to-last line of the reply.
        assertEquals("§eCurrently using: §bF", steve.getMessages().get(steve.getMessages().size() - 2));
        assertTrue(TriggerManager.isListeningForTrigger(steve));
        // Releasing sneak is not taken as a key: the trigger stays F, nothing is cancelled and
        // listening continues.
        press(new PlayerToggleSneakEvent(steve, false), "F", false, false);
        // Q is captured and the drop is cancelled.
        press(new PlayerDropItemEvent(steve, steve.getWorld().dropItem(steve.getLocation(), stone)), "Q", true, true);
        run(steve, "/cs trigger");
        press(new PlayerToggleSneakEvent(steve, true), "SHIFT", false, true);
        run(steve, "/cs trigger");
        press(new PlayerToggleSprintEvent(steve, true), "CTRL", false, true);
        run(steve, "/cs trigger");
        // A PHYSICAL interaction is cancelled but not taken: the trigger stays CTRL and listening
        // continues until the right click.
        press(new PlayerInteractEvent(steve, Action.PHYSICAL, null), "CTRL", true, false);
        press(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null), "RIGHT_CLICK", true, true);
        run(steve, "/cs trigger");
        press(new PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, stone), "LEFT_CLICK", true, true);
        run(steve, "/cs trigger");
        // Changing the held slot from 0 to 3 sets SCROLL without cancelling the change.
        press(new PlayerItemHeldEvent(steve, 0, 3), "SCROLL", false, true);
        assertEquals("§aTrigger set to: §bScroll Wheel §7(Change Item)", last(steve));
        run(steve, "/cs trigger");
        press(new PlayerSwapHandItemsEvent(steve, stone, null), "F", true, true);
        assertEquals("§aTrigger set to: §bF key §7(Swap Hands)", last(steve));
        // Not listening any more: the next key is left alone.
        press(new PlayerToggleSneakEvent(steve, true), "F", false, true);

        run(steve, "/cs trigger");
        // A second /cs trigger while listening cancels the selection.
        run(steve, "/cs trigger");
        assertEquals("§cTrigger selection cancelled.", last(steve));
        assertFalse(TriggerManager.isListeningForTrigger(steve));
        console("cs trigger");
        assertEquals("§cThis command can only be used by players!",
                Bukkit.getConsoleSender().getMessages().get(Bukkit.getConsoleSender().getMessages().size() - 1));
    }

    /** Fires the key's event; the trigger, whether the key's own action was cancelled and whether listening ended. */
    private void press(Event event, String trigger, boolean cancelled, boolean done) {
        // The events are fired directly, so the cancelled flag is the listeners' decision alone.
        Bukkit.getPluginManager().callEvent(event);
        assertEquals(trigger, TriggerManager.getPlayerTrigger(steve));
        assertEquals(cancelled, ((Cancellable) event).isCancelled());
        // done means listening has stopped, that is, the key press was consumed.
        assertEquals(done, !TriggerManager.isListeningForTrigger(steve));
    }
}
