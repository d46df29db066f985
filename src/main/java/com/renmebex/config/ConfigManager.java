package com.renmebex.config;

import com.renmebex.RenmeBex;
import com.renmebex.models.CelestialSword;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;

/**
 * Loads per-sword enchantment levels and 9-slot recipes from sword_enchants.yml and
 * sword_recipes.yml in the plugin data folder. Each file gets defaults only when it is absent, so
 * an existing file is never merged with new defaults.
 */
public class ConfigManager {

    private final RenmeBex plugin;
    private File enchantmentsFile;
    private File recipesFile;

    private FileConfiguration enchantmentsConfig;
    private FileConfiguration recipesConfig;

    // Storage for sword enchantments and recipes
    private final Map<CelestialSword, Map<Enchantment, Integer>> swordEnchantments = new HashMap<>();
    /**
     * Every stored recipe array has exactly 9 entries, filled from the slot keys "0" to "8" under
     * each sword's recipe section.
     */
    private final Map<CelestialSword, Material[]> swordRecipes = new HashMap<>();

    public ConfigManager(RenmeBex plugin) {
        this.plugin = plugin;

        // Create config files
        enchantmentsFile = new File(plugin.getDataFolder(), "sword_enchants.yml");
        recipesFile = new File(plugin.getDataFolder(), "sword_recipes.yml");

        // Create default config files if they don't exist
        createDefaultConfigs();

        // Load configurations
        loadConfigurations();
    }

    /**
     * Create default configuration files if they don't exist
     */
    private void createDefaultConfigs() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        // Create default enchantments file
        if (!enchantmentsFile.exists()) {
            // The default enchantments are built only for a missing file. A sword added to the
            // enum later gets no section until the file is deleted, and it then loads with no
            // enchantments.
            enchantmentsConfig = new YamlConfiguration();

            // Set up default enchantments for each sword
            for (CelestialSword sword : CelestialSword.values()) {
                // Section names are the lowercased enum names. Keys beneath them must be vanilla
                // enchantment key names, because loading resolves them with
                // NamespacedKey.minecraft.
                String path = sword.name().toLowerCase();

                // Common enchantments for all swords
                enchantmentsConfig.set(path + ".sharpness", 8);
                enchantmentsConfig.set(path + ".unbreaking", 4);

                // Special enchantments based on sword
                switch (sword) {
                    case DRAGONS_WRATH:
                    case PHOENIX_TALON:
                        enchantmentsConfig.set(path + ".fire_aspect", 5);
                        break;
                    case SHADOWBANE:
                        enchantmentsConfig.set(path + ".bane_of_arthropods", 5);
                        break;
                    case THUNDERSTRIKE:
                        enchantmentsConfig.set(path + ".looting", 5);
                        break;
                    case VENOM_EDGE:
                    case ECLIPSE_BLADE:
                        // VENOM_EDGE and ECLIPSE_BLADE both get Sweeping Edge
                        enchantmentsConfig.set(path + ".sweeping_edge", 5);
                        break;
                    case POWER_HOUSE:
                        // Power House gets Knockback, Smite, and Wind Burst
                        enchantmentsConfig.set(path + ".knockback", 3);
                        enchantmentsConfig.set(path + ".smite", 5);
                        enchantmentsConfig.set(path + ".wind_burst", 3);
                        break;
                }
            }

            // Save default enchantments
            try {
                enchantmentsConfig.save(enchantmentsFile);
                plugin.getLogger().info("Created default sword_enchants.yml");
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create default sword_enchants.yml", e);
            }
        }

        // Create default recipes file
        if (!recipesFile.exists()) {
            recipesConfig = new YamlConfiguration();

            // Set up default recipes for each sword
            for (CelestialSword sword : CelestialSword.values()) {
                String path = sword.name().toLowerCase() + ".recipe";

                // Get default recipe from the enum
                Material[] defaultRecipe = sword.getRecipe();
                // This requires getRecipe to return at least 9 non-null materials. A shorter array
                // or a null entry throws here, before the file is saved.
                for (int i = 0; i < 9; i++) {
                    recipesConfig.set(path + "." + i, defaultRecipe[i].name());
                }

                // Set crafting enabled
                recipesConfig.set(sword.name().toLowerCase() + ".enabled", true);
            }

            // Save default recipes
            try {
                recipesConfig.save(recipesFile);
                plugin.getLogger().info("Created default sword_recipes.yml");
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create default sword_recipes.yml", e);
            }
        }
    }

    /**
     * Load all configurations from files
     */
    public void loadConfigurations() {
        // Clearing first means a sword whose section was deleted from a file loses its old values
        // on reload instead of keeping them.
        swordEnchantments.clear();
        swordRecipes.clear();

        // Load enchantments
        enchantmentsConfig = YamlConfiguration.loadConfiguration(enchantmentsFile);

        for (CelestialSword sword : CelestialSword.values()) {
            String path = sword.name().toLowerCase();
            ConfigurationSection section = enchantmentsConfig.getConfigurationSection(path);

            // A sword without a section gets no map entry, so getSwordEnchantments returns an
            // empty map for it and not the defaults.
            if (section != null) {
                Map<Enchantment, Integer> enchants = new HashMap<>();

                for (String key : section.getKeys(false)) {
                    // Enchantments are looked up by their minecraft namespaced key
                    NamespacedKey enchantmentKey = NamespacedKey.minecraft(key);
                    // Unknown names give null. They are logged and skipped while the rest of that
                    // sword's section still loads.
                    Enchantment enchantment = Enchantment.getByKey(enchantmentKey);

                    if (enchantment != null) {
                        // Non-integer values read as 0 and are stored as level 0.
                        int level = section.getInt(key);
                        enchants.put(enchantment, level);
                    } else {
                        plugin.getLogger().warning("Unknown enchantment: " + key + " for sword: " + sword.name());
                    }
                }

                swordEnchantments.put(sword, enchants);
            }
        }

        // Load recipes
        recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);

        for (CelestialSword sword : CelestialSword.values()) {
            String path = sword.name().toLowerCase();
            ConfigurationSection recipeSection = recipesConfig.getConfigurationSection(path + ".recipe");

            if (recipeSection != null) {
                // Missing or invalid slots become AIR, so a loaded recipe always has all 9
                // entries.
                Material[] recipe = new Material[9];

                for (int i = 0; i < 9; i++) {
                    String materialName = recipeSection.getString(String.valueOf(i));
                    try {
                        if (materialName != null) {
                            // Material.valueOf needs the exact upper-case constant name, so
                            // "diamond" falls through to AIR with a warning.
                            recipe[i] = Material.valueOf(materialName);
                        } else {
                            recipe[i] = Material.AIR;
                            plugin.getLogger().warning("Missing material for slot " + i + " in recipe for " + sword.name());
                        }
                    } catch (IllegalArgumentException e) {
                        recipe[i] = Material.AIR;
                        plugin.getLogger().warning("Invalid material name: " + materialName + " for sword: " + sword.name());
                    }
                }

                swordRecipes.put(sword, recipe);
            }

            // Load crafting enabled state
            boolean enabled = recipesConfig.getBoolean(path + ".enabled", true);
            sword.setCraftingEnabled(enabled);
        }

        plugin.getLogger().info("Loaded sword enchantments and recipes from configuration");
    }

    /**
     * Save all configurations to files
     */
    public void saveConfigurations() {
        // If saving the enchantments file fails, the recipes file is not saved either.
        try {
            enchantmentsConfig.save(enchantmentsFile);
            recipesConfig.save(recipesFile);
            plugin.getLogger().info("Saved sword enchantments and recipes to configuration");
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save configurations", e);
        }
    }

    /**
     * Get the enchantments for a specific sword
     * @param sword The sword to get enchantments for
     * @return Map of enchantments and their levels
     */
    public Map<Enchantment, Integer> getSwordEnchantments(CelestialSword sword) {
        // Configured swords get the stored map itself, so changes made by a caller persist until
        // the next load. Unconfigured swords get a new empty map each call.
        return swordEnchantments.getOrDefault(sword, new HashMap<>());
    }

    /**
     * Get the recipe for a specific sword
     * @param sword The sword to get recipe for
     * @return Array of materials for the recipe
     */
    public Material[] getSwordRecipe(CelestialSword sword) {
        // The enum's built-in recipe is used when the file had no recipe section for this sword.
        return swordRecipes.getOrDefault(sword, sword.getRecipe());
    }

    /**
     * Reload configurations and update swords
     */
    public void reloadConfigurations() {
        // loadConfigurations alone does not update the enum's recipes; this method also pushes
        // each resolved recipe into the sword.
        loadConfigurations();

        // Update CelestialSword enum recipes from config
        for (CelestialSword sword : CelestialSword.values()) {
            sword.setConfigRecipe(getSwordRecipe(sword));
        }
    }
}
