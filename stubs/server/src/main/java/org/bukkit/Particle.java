// Stand-in for the server API: the particles this plug-in spawns.
package org.bukkit;

public enum Particle {
    ANGRY_VILLAGER, CLOUD, CRIT, DRAGON_BREATH, ELECTRIC_SPARK, END_ROD, EXPLOSION, FIREWORK, FLAME, LAVA,
    SCULK_CHARGE, SCULK_SOUL, SMOKE, SNOWFLAKE, SONIC_BOOM, SOUL, SQUID_INK, WAX_ON
}
