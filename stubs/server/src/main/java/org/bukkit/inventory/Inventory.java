// Stand-in for the server API: numbered item slots. setItem/addItem store copies; getItem/getContents give the
// stored stacks themselves, so changing them changes the inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    /** The title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /** The slots addItem fills (all of them, except for a player's inventory). */
    protected int storageSize() {
        return items.length;
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int amount = stack.getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                    ItemStack in = items[slot];
                    if (pass == 0 && in != null && in.isSimilar(stack) && in.getAmount() < in.getMaxStackSize()) {
                        int moved = Math.min(amount, in.getMaxStackSize() - in.getAmount());
                        in.setAmount(in.getAmount() + moved);
                        amount -= moved;
                    } else if (pass == 1 && in == null) {
                        ItemStack copy = stack.clone();
                        copy.setAmount(Math.min(amount, stack.getMaxStackSize()));
                        items[slot] = copy;
                        amount -= copy.getAmount();
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** How many of the stack addItem could still take. */
    public int space(ItemStack stack) {
        int room = 0;
        for (int slot = 0; slot < storageSize(); slot++) {
            ItemStack in = items[slot];
            room += in == null ? stack.getMaxStackSize() : in.isSimilar(stack) ? Math.max(0, in.getMaxStackSize() - in.getAmount()) : 0;
        }
        return room;
    }

    /** Removes every stack equal to the given one (amount included). */
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                items[i] = null;
            }
        }
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }
}
