/*
 * Checks what enabling the plugin writes (the enchantment and recipe defaults), that the command
 * answers under each alias, and that disabling saves sword_data.yml.
 */
package com.renmebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmebex.models.CelestialSword;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTestBase {
    @Test
    void enableWritesDefaultsRegistersCommandAndDisableSaves() {
        assertTrue(plugin.isEnabled());
        YamlConfiguration enchants = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "sword_enchants.yml"));
        // Each sword has one top-level section.
        assertEquals(CelestialSword.values().length, enchants.getKeys(false).size());
        assertEquals(3, enchants.getInt("power_house.wind_burst"));
        assertEquals(5, enchants.getInt("power_house.smite"));
        assertEquals(3, enchants.getInt("power_house.knockback"));
        YamlConfiguration recipes = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "sword_recipes.yml"));
        for (CelestialSword sword : CelestialSword.values()) {
            // Recipe sections are keyed by the lower-cased enum name and hold nine entries, one
            // per cell of the 3x3 grid.
            assertEquals(9, recipes.getConfigurationSection(sword.name().toLowerCase() + ".recipe").getKeys(false).size());
        }

        for (String alias : new String[]{"aswords", "cs", "csword", "cswords"}) {
            // Bob is no operator, and the help still ends with the creator line under every alias.
            run(bob, "/" + alias + " help");
            assertEquals("§e/cs creator §7- Show plugin creator information", last(bob));
        }

        server.getPluginManager().disablePlugin(plugin);
        // The data file is written on disable.
        assertTrue(new File(plugin.getDataFolder(), "sword_data.yml").exists());
    }
}
