/*
 * Defines the fixed set of eleven celestial swords, each with an index, display name, role and
 * nine-material crafting grid. Each constant also holds mutable state for a config-supplied recipe
 * and a crafting switch. setConfigManager loads each sword's recipe override from the config
 * manager, and getRecipe then prefers it over the built-in grid. getByName turns a display-name
 * string back into a constant, and fillRecipeInventory lays a sword's recipe out in an inventory.
 */
package com.renmebex.models;

import com.renmebex.config.ConfigManager;
import com.renmebex.utils.GUIUtils;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public enum CelestialSword {
    /**
     * Each recipe lists the 3x3 grid row by row from the top left, so index 4 is the centre, which
     * is NETHERITE_INGOT in every sword. Index 7, bottom middle, is STICK in all but WINDBLADE,
     * which uses BREEZE_ROD.
     */
    SKYFALL_BLADE(0, "Skyfall Blade", SwordType.INITIATOR,
        new Material[]{
        Material.ELYTRA, Material.NETHER_STAR, Material.ELYTRA,
        Material.SHULKER_SHELL, Material.NETHERITE_INGOT, Material.SHULKER_SHELL,
        Material.END_CRYSTAL, Material.STICK, Material.END_CRYSTAL
    }),
    DRAGONS_WRATH(1, "Dragon's Wrath", SwordType.CONTROLLER,
        new Material[]{
        Material.DRAGON_HEAD, Material.DRAGON_BREATH, Material.DRAGON_HEAD,
        Material.DRAGON_BREATH, Material.NETHERITE_INGOT, Material.DRAGON_BREATH,
        Material.END_CRYSTAL, Material.STICK, Material.END_CRYSTAL
    }),
    SHADOWBANE(2, "Shadowbane", SwordType.CONTROLLER,
        new Material[]{
            Material.WITHER_SKELETON_SKULL, Material.ECHO_SHARD, Material.WITHER_SKELETON_SKULL,
            Material.WITHER_ROSE, Material.NETHERITE_INGOT, Material.WITHER_ROSE,
            Material.SCULK_CATALYST, Material.STICK, Material.SCULK_CATALYST
        }),
    THUNDERSTRIKE(3, "Thunderstrike", SwordType.DUELIST,
        new Material[]{
            Material.BEACON, Material.LIGHTNING_ROD, Material.BEACON,
            Material.HEART_OF_THE_SEA, Material.NETHERITE_INGOT, Material.HEART_OF_THE_SEA,
            Material.CONDUIT, Material.STICK, Material.CONDUIT
        }),
    VENOM_EDGE(4, "Venom Edge", SwordType.CONTROLLER,
        new Material[]{
            Material.FERMENTED_SPIDER_EYE, Material.WITHER_SKELETON_SKULL, Material.FERMENTED_SPIDER_EYE,
            Material.SPIDER_EYE, Material.NETHERITE_INGOT, Material.SPIDER_EYE,
            Material.POISONOUS_POTATO, Material.STICK, Material.POISONOUS_POTATO
        }),
    ECLIPSE_BLADE(5, "Eclipse Blade", SwordType.INITIATOR,
        new Material[]{
            Material.END_CRYSTAL, Material.DRAGON_HEAD, Material.END_CRYSTAL,
            Material.CHORUS_FLOWER, Material.NETHERITE_INGOT, Material.CHORUS_FLOWER,
            Material.PURPUR_BLOCK, Material.STICK, Material.PURPUR_BLOCK
        }),
    SOUL_REAVER(6, "Soul Reaver", SwordType.SENTINEL,
        new Material[]{
            Material.TOTEM_OF_UNDYING, Material.NETHER_STAR, Material.TOTEM_OF_UNDYING,
            Material.SOUL_LANTERN, Material.NETHERITE_INGOT, Material.SOUL_LANTERN,
            Material.SOUL_SAND, Material.STICK, Material.SOUL_SAND
        }),
    PHOENIX_TALON(7, "Phoenix Talon", SwordType.DUELIST,
        new Material[]{
            Material.MAGMA_BLOCK, Material.FIRE_CHARGE, Material.MAGMA_BLOCK,
            Material.BLAZE_ROD, Material.NETHERITE_INGOT, Material.BLAZE_ROD,
            Material.ANCIENT_DEBRIS, Material.STICK, Material.ANCIENT_DEBRIS
        }),
    WARDENS_OATH(8, "Warden's Oath", SwordType.CONTROLLER,
        new Material[]{
            Material.SCULK_SENSOR, Material.SCULK_SHRIEKER, Material.SCULK_SENSOR,
            Material.ECHO_SHARD, Material.NETHERITE_INGOT, Material.ECHO_SHARD,
            Material.SCULK_CATALYST, Material.STICK, Material.SCULK_CATALYST
        }),
    WINDBLADE(9, "Windblade", SwordType.INITIATOR,
        new Material[]{
            Material.WIND_CHARGE, Material.HEAVY_CORE, Material.WIND_CHARGE,
            Material.TRIAL_KEY, Material.NETHERITE_INGOT, Material.TRIAL_KEY,
            Material.WIND_CHARGE, Material.BREEZE_ROD, Material.WIND_CHARGE
        }),
    POWER_HOUSE(10, "Power House", SwordType.DUELIST,
        new Material[]{
            Material.ANVIL, Material.NETHERITE_BLOCK, Material.ANVIL,
            Material.OBSIDIAN, Material.NETHERITE_INGOT, Material.OBSIDIAN,
            Material.IRON_BLOCK, Material.STICK, Material.IRON_BLOCK
        });

    /**
     * Slot values run from 0 to 10 in declaration order.
     */
    private final int slot;
    private final String displayName;
    private final SwordType swordType;
    private final Material[] defaultRecipe;
    /**
     * Null means the built-in recipe is used. Enum constants are single instances, so this field
     * and craftingEnabled act as global state shared by all callers.
     */
    private Material[] configRecipe;
    private boolean craftingEnabled = true;
    private static ConfigManager configManager;

    CelestialSword(int slot, String displayName, SwordType swordType, Material[] recipe) {
        this.slot = slot;
        this.displayName = displayName;
        this.swordType = swordType;
        this.defaultRecipe = recipe;
    }

    public int getSlot() {
        return slot;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public SwordType getSwordType() {
        return swordType;
    }

    public String getRecipeTitle() {
        return displayName + " Recipe";
    }

    /**
     * Falls back to the built-in grid whenever no override has been set or the config supplied
     * null.
     */
    public Material[] getRecipe() {
        return configRecipe != null ? configRecipe : defaultRecipe;
    }

    public void setConfigRecipe(Material[] recipe) {
        this.configRecipe = recipe;
    }

    /**
     * Returns the stored array itself, so writing into it changes the built-in recipe for every
     * caller.
     */
    public Material[] getDefaultRecipe() {
        return defaultRecipe;
    }

    public boolean isCraftingEnabled() {
        return craftingEnabled;
    }

    public void setCraftingEnabled(boolean enabled) {
        this.craftingEnabled = enabled;
    }

    /**
     * Grid index i goes to row i / 3 and column i % 3 of a nine-wide inventory. Example: i = 4
     * gives row 1, column 1, slot 10; i = 8 gives row 2, column 2, slot 20. getRecipe() must have
     * at least nine entries, and the inventory needs at least 27 slots because slot 26 is written.
     */
    public void fillRecipeInventory(Inventory gui) {
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            int slot = row * 9 + col;
            gui.setItem(slot, new ItemStack(getRecipe()[i]));
        }

        gui.setItem(14, GUIUtils.createSwordItem(this));
        gui.setItem(26, GUIUtils.createBackButton());
    }

    public static CelestialSword getByName(String name) {
        // Matching ignores case and treats hyphens as spaces, so "soul-reaver" becomes "soul
        // reaver" and matches SOUL_REAVER. Any other punctuation must match exactly, for example
        // the apostrophe in "Dragon's Wrath".
        String normalizedInput = name.toLowerCase().replace("-", " ");
        for (CelestialSword sword : values()) {
            if (sword.getDisplayName().toLowerCase().equals(normalizedInput)) {
                return sword;
            }
        }
        // Callers rely on null to mean "not a celestial sword".
        return null;
    }

    public static void setConfigManager(ConfigManager manager) {
        configManager = manager;
        // Passing null stores null but leaves existing overrides as they were. A null recipe
        // returned by the config makes getRecipe fall back to the default.
        if (configManager != null) {
            for (CelestialSword sword : values()) {
                sword.setConfigRecipe(configManager.getSwordRecipe(sword));
            }
        }
    }

    public static ConfigManager getConfigManager() {
        return configManager;
    }
}
