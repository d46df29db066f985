// Stand-in for the server API: a player clicked (left or right) in the air or on a block.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;

    /** A click with the main hand. */
    public PlayerInteractEvent(Player player, Action action, ItemStack item) {
        this(player, action, item, EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The hand that clicked (a right click fires once per hand). */
    public EquipmentSlot getHand() {
        return hand;
    }
}
