// Stand-in for the server API: item and block types (those the plug-in names, plus a few common ones).
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, STICK, CHEST, HOPPER, DIAMOND_SWORD, NETHERITE_SWORD, MACE,
    ANCIENT_DEBRIS, ANVIL, ARROW, BARRIER, BEACON, BLAZE_ROD, BOOK, BREEZE_ROD, CHORUS_FLOWER, CONDUIT,
    DRAGON_BREATH, DRAGON_HEAD, ECHO_SHARD, ELYTRA, ENCHANTED_BOOK, END_CRYSTAL, FERMENTED_SPIDER_EYE, FIRE_CHARGE,
    GRAY_STAINED_GLASS_PANE, HEART_OF_THE_SEA, HEAVY_CORE, IRON_BLOCK, LIGHTNING_ROD, MAGMA_BLOCK, NETHERITE_BLOCK,
    NETHERITE_INGOT, NETHER_STAR, OBSIDIAN, PAPER, POISONOUS_POTATO, PURPUR_BLOCK, SCULK_CATALYST, SCULK_SENSOR,
    SCULK_SHRIEKER, SHULKER_SHELL, SOUL_LANTERN, SOUL_SAND, SPIDER_EYE, TOTEM_OF_UNDYING, TRIAL_KEY, WIND_CHARGE,
    WITHER_ROSE, WITHER_SKELETON_SKULL;

    public boolean isAir() {
        return this == AIR;
    }

    /** Weapons, elytra, totems and enchanted books do not stack. */
    public int getMaxStackSize() {
        return name().endsWith("_SWORD") || this == MACE || this == ELYTRA || this == TOTEM_OF_UNDYING
                || this == ENCHANTED_BOOK ? 1 : 64;
    }
}
