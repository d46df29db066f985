// Stand-in for the server API: a crafting grid: slot 0 is the result, slots 1.. the matrix (9 at a workbench, 4 in
// the player's own grid).
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder, InventoryType type, String title) {
        super(holder, type, type.getDefaultSize(), title);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, getSize());
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 1; i < getSize(); i++) {
            setItem(i, i - 1 < matrix.length ? matrix[i - 1] : null);
        }
    }
}
