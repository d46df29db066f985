package com.renmebex.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;

/**
 * Utility class for particle operations that handles API differences between Minecraft versions.
 * The DRAGON_BREATH particle is given a float data parameter starting from version 1.21.10.
 * Older versions use the overloads without it.
 */
public class ParticleUtils {

    /**
     * Resolved once when the class loads, so every call takes the same branch for the life of the
     * server.
     */
    private static final boolean DRAGON_BREATH_NEEDS_FLOAT;

    static {
        // Check if server is version 1.21.10 or higher at runtime
        String version = Bukkit.getBukkitVersion();
        // For example, "1.21.4-R0.1-SNAPSHOT" gives false and "1.21.10-R0.1-SNAPSHOT" gives true.
        // "1.22" is also true because it wins on minor.
        DRAGON_BREATH_NEEDS_FLOAT = isVersionAtLeast(version, 1, 21, 10);
    }

    /**
     * Spawns DRAGON_BREATH particles with the extra parameter if needed for the server version.
     * 
     * @param world The world to spawn particles in
     * @param location The location to spawn particles at
     * @param count Number of particles
     * @param offsetX X offset
     * @param offsetY Y offset
     * @param offsetZ Z offset
     * @param speed Particle speed
     */
    public static void spawnDragonBreath(World world, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        if (DRAGON_BREATH_NEEDS_FLOAT) {
            // 1.21.10+: pass a float data parameter
            world.spawnParticle(Particle.DRAGON_BREATH, location, count, offsetX, offsetY, offsetZ, speed, 1.0f);
        } else {
            // Older versions: no data parameter
            world.spawnParticle(Particle.DRAGON_BREATH, location, count, offsetX, offsetY, offsetZ, speed);
        }
    }

    /**
     * Sets DRAGON_BREATH particle on an AreaEffectCloud with the float parameter if needed for the server version.
     * The particle float parameter is only used from version 1.21.10.
     * 
     * @param cloud The AreaEffectCloud to set the particle on
     */
    public static void setDragonBreathParticle(AreaEffectCloud cloud) {
        if (DRAGON_BREATH_NEEDS_FLOAT) {
            // 1.21.10+: pass a float data parameter
            cloud.setParticle(Particle.DRAGON_BREATH, 1.0f);
        } else {
            // Older versions: no data parameter
            cloud.setParticle(Particle.DRAGON_BREATH);
        }
    }

    /**
     * Check if the Bukkit version is at least the specified version.
     * 
     * @param bukkitVersion The version string from Bukkit
     * @param major Major version
     * @param minor Minor version
     * @param patch Patch version
     * @return true if the server version is at least the specified version
     */
    private static boolean isVersionAtLeast(String bukkitVersion, int major, int minor, int patch) {
        // Any parse failure, such as a non-numeric part, lands in the catch and selects the
        // overloads that take the float.
        try {
            // Version format is like "1.21.10-R0.1-SNAPSHOT"
            String[] parts = bukkitVersion.split("-")[0].split("\\.");
            
            int serverMajor = Integer.parseInt(parts[0]);
            // A missing minor or patch counts as 0, so "1.21" compares as 1.21.0.
            int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int serverPatch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

            // The first field that differs decides the result. Comparison is numeric, so patch 10
            // ranks above patch 9, unlike a string comparison.
            if (serverMajor != major) {
                return serverMajor > major;
            }
            if (serverMinor != minor) {
                return serverMinor > minor;
            }
            return serverPatch >= patch;
        } catch (Exception e) {
            // Default to true (modern approach) if version parsing fails
            return true;
        }
    }
}
