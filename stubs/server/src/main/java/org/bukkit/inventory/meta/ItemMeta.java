// Stand-in for the server API: an item's name, lore, enchantments, model data, localized name and custom values.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private String displayName;
    private String localizedName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLocalizedName() {
        return localizedName != null;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String name) {
        localizedName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    /** A copy of the lore, or null. */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("No custom model data");
        }
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    /** Returns whether the meta changed. Without ignoreLevelRestriction a level is kept to 1..255. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Without ignoreLevelRestriction, Bukkit accepts only levels from the enchantment's own
        // start level to its maximum level. This stub accepts any level from 1 to 255, so a level
        // above an enchantment's maximum is stored here but refused on the server.
        if (!ignoreLevelRestriction && (level < 1 || level > 255)) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    public int getEnchantLevel(Enchantment ench) {
        return enchants.getOrDefault(ench, 0);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Map.copyOf(enchants);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** True when nothing is set, as on a fresh item. */
    public boolean isEmpty() {
        return displayName == null && localizedName == null && lore == null && customModelData == null
                && enchants.isEmpty() && data.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = getLore();
            m.enchants = new LinkedHashMap<>(enchants);
            m.data = data.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(localizedName, m.localizedName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && enchants.equals(m.enchants) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, localizedName, lore, customModelData, enchants, data);
    }
}
