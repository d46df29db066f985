// Stand-in for the server API: the vanilla enchantments, found by their minecraft: key.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    static {
        // Only this fixed vanilla list is known here, so getByKey gives null for any other key,
        // including datapack enchantments that Bukkit's registry holds.
        for (String key : ("aqua_affinity bane_of_arthropods binding_curse blast_protection breach channeling density"
                + " depth_strider efficiency feather_falling fire_aspect fire_protection flame fortune frost_walker"
                + " impaling infinity knockback looting loyalty luck_of_the_sea lure mending multishot piercing power"
                + " projectile_protection protection punch quick_charge respiration riptide sharpness silk_touch smite"
                + " soul_speed sweeping_edge swift_sneak thorns unbreaking vanishing_curse wind_burst").split(" ")) {
            NamespacedKey k = NamespacedKey.minecraft(key);
            BY_KEY.put(k, new Enchantment(k));
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
