/*
 * Plays the visual effect for a sword's activation, and offers two generic shape helpers.
 * playSwordActivationEffect dispatches on the sword constant to one method per sword; most of
 * these spawn a one-time burst at the player's current location. The Eclipse Blade and Phoenix
 * Talon effects also start a repeating task that follows the player for 40 ticks.
 * createSpiralEffect and createCircleEffect draw at a fixed location instead of following a
 * player. The stored plugin is used only to register the repeating tasks with the Bukkit
 * scheduler.
 */
package com.renmebex.utils;

import com.renmebex.models.CelestialSword;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ParticleEffectManager {
    /**
     * Owner for every BukkitRunnable started here; scheduled tasks must be tied to a plugin.
     */
    private final Plugin plugin;
    
    public ParticleEffectManager(Plugin plugin) {
        this.plugin = plugin;
    }
    
    public void playSwordActivationEffect(Player player, CelestialSword sword) {
        // A constant without a case falls out of the switch and shows nothing.
        switch (sword) {
            case ECLIPSE_BLADE:
                playEclipseBladeEffect(player);
                break;
            case PHOENIX_TALON:
                playPhoenixTalonEffect(player);
                break;
            case SKYFALL_BLADE:
                playSkyfallEffect(player);
                break;
            case DRAGONS_WRATH:
                playDragonWrathEffect(player);
                break;
            case SHADOWBANE:
                playShadowbaneEffect(player);
                break;
            case THUNDERSTRIKE:
                playThunderstrikeEffect(player);
                break;
            case VENOM_EDGE:
                playVenomEdgeEffect(player);
                break;
            case SOUL_REAVER:
                playSoulReaverEffect(player);
                break;
            case WARDENS_OATH:
                playWardenOathEffect(player);
                break;
            case WINDBLADE:
                playWindbladeEffect(player);
                break;
            case POWER_HOUSE:
                playPowerHouseEffect(player);
                break;
        }
    }
    
    public void playEclipseBladeEffect(Player player) {
        Location location = player.getLocation();
        
        // Initial soul burst
        player.getWorld().spawnParticle(
            Particle.SOUL,
            location,
            30,  // Count
            0.5,  // offsetX
            1.0,  // offsetY
            0.5,  // offsetZ
            0.05  // Speed
        );
        
        // Darkness cloud
        player.getWorld().spawnParticle(
            Particle.SMOKE,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0.05
        );
        
        // Tornado-like effect
        new BukkitRunnable() {
            // Counter for runs of this task; the task schedules its first run at once and then one
            // run per tick, so 40 runs span about two seconds at the normal 20 ticks per second.
            int ticks = 0;
            final int maxTicks = 40; // 2 seconds
            
            @Override
            public void run() {
                // The check comes before drawing, so exactly 40 runs draw; stopping when the
                // player goes offline keeps the task from reading a player who is no longer there.
                if (ticks >= maxTicks || !player.isOnline()) {
                    cancel();
                    return;
                }
                
                // The location is read on every tick, so the spiral moves with the player.
                Location currentLoc = player.getLocation();
                double radius = 1.0;
                // Height restarts at 0 on every run, so the first spiral sits at foot level and
                // the second one 0.1 blocks above it.
                double y = 0;
                
                // Create spiral pattern
                for (int i = 0; i < 2; i++) {
                    // Adding PI puts the two points on opposite sides of a circle of radius 1, and
                    // the pair turns 0.5 radians per tick. For example, at tick 0 they sit at (1,
                    // 0, 0) and (-1, 0.1, 0); at tick 10 the angle is 5 radians.
                    double angle = ticks * 0.5 + (Math.PI * i); // Two spirals
                    double x = radius * Math.cos(angle);
                    double z = radius * Math.sin(angle);
                    
                    Location particleLoc = currentLoc.clone().add(x, y, z);
                    
                    // Soul particles
                    player.getWorld().spawnParticle(
                        Particle.SOUL,
                        particleLoc,
                        1,
                        0, 0, 0, 0
                    );
                    
                    // Smoke particles
                    player.getWorld().spawnParticle(
                        Particle.SMOKE,
                        particleLoc,
                        1,
                        0, 0, 0, 0
                    );
                    
                    y += 0.1; // Slowly rise
                    if (y > 2.0) y = 0; // Reset height
                }
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    public void playPhoenixTalonEffect(Player player) {
        Location location = player.getLocation();
        
        // Initial burst
        player.getWorld().spawnParticle(
            Particle.FLAME,
            location,
            40,  // Count
            0.5,  // offsetX
            1.0,  // offsetY
            0.5,  // offsetZ
            0.1   // Speed
        );
        
        player.getWorld().spawnParticle(
            Particle.LAVA,
            location,
            15,
            0.5,
            1.0,
            0.5,
            0.1
        );
        
        // Whirling fire effect
        new BukkitRunnable() {
            int ticks = 0;
            // Same 40-tick limit and offline check as the Eclipse Blade task.
            final int maxTicks = 40; // 2 seconds
            
            @Override
            public void run() {
                if (ticks >= maxTicks || !player.isOnline()) {
                    cancel();
                    return;
                }
                
                Location currentLoc = player.getLocation();
                
                // Create whirling fire effect around player
                for (int i = 0; i < 3; i++) {
                    // Each offset falls between -0.75 and 0.75, so the three flames per tick
                    // scatter inside a 1.5-block square centered on the player, 0.1 blocks above
                    // the feet.
                    double offsetX = (Math.random() - 0.5) * 1.5;
                    double offsetZ = (Math.random() - 0.5) * 1.5;
                    
                    Location particleLoc = currentLoc.clone().add(offsetX, 0.1, offsetZ);
                    
                    // Flame trail
                    player.getWorld().spawnParticle(
                        Particle.FLAME,
                        particleLoc,
                        1,
                        0.1, 0.1, 0.1,
                        0.05
                    );
                    
                    // Lava drops
                    if (Math.random() < 0.3) { // 30% chance for lava drops
                        player.getWorld().spawnParticle(
                            Particle.LAVA,
                            particleLoc,
                            1,
                            0.1, 0.1, 0.1,
                            0
                        );
                    }
                }
                
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Skyfall, Dragon's Wrath, Shadowbane, Thunderstrike, Venom Edge, Soul Reaver, Warden's Oath,
     * Windblade and Power House each fire two bursts once at the player's position and schedule
     * nothing, so the plugin is not needed for them.
     */
    public void playSkyfallEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.CLOUD,
            location,
            50,
            0.5,
            0.5,
            0.5,
            0.1
        );
        
        player.getWorld().spawnParticle(
            Particle.SNOWFLAKE,
            location,
            20,
            0.5,
            0.5,
            0.5,
            0.05
        );
    }
    
    public void playDragonWrathEffect(Player player) {
        Location location = player.getLocation();
        
        // This burst uses a spread of 1.0 on every axis and 100 particles, which makes it wider
        // and denser than the other one-time bursts.
        player.getWorld().spawnParticle(
            Particle.DRAGON_BREATH,
            location,
            100,
            1.0,
            1.0,
            1.0,
            0.1
        );
        
        player.getWorld().spawnParticle(
            Particle.END_ROD,
            location,
            20,
            1.0,
            1.0,
            1.0,
            0.1
        );
    }
    
    public void playShadowbaneEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.SMOKE,
            location,
            30,
            0.5,
            1.0,
            0.5,
            0.05
        );
        
        player.getWorld().spawnParticle(
            Particle.SQUID_INK,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0.05
        );
    }
    
    public void playThunderstrikeEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.ELECTRIC_SPARK,
            location,
            40,
            0.5,
            1.0,
            0.5,
            0.1
        );
        
        player.getWorld().spawnParticle(
            Particle.WAX_ON,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0.1
        );
    }
    
    public void playVenomEdgeEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.SQUID_INK,
            location,
            30,
            0.5,
            1.0,
            0.5,
            0.1
        );
        
        // Zero speed leaves these particles where the spread put them instead of pushing them
        // outward.
        player.getWorld().spawnParticle(
            Particle.ANGRY_VILLAGER,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0
        );
    }
    
    public void playSoulReaverEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.SOUL,
            location,
            30,
            0.5,
            1.0,
            0.5,
            0.05
        );
        
        player.getWorld().spawnParticle(
            Particle.SCULK_SOUL,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0
        );
    }
    
    public void playWardenOathEffect(Player player) {
        Location location = player.getLocation();
        
        // Only 5 particles with a small spread of 0.2.
        player.getWorld().spawnParticle(
            Particle.SONIC_BOOM,
            location,
            5,
            0.2,
            0.2,
            0.2,
            0
        );
        
        player.getWorld().spawnParticle(
            Particle.SCULK_CHARGE,
            location,
            20,
            0.5,
            1.0,
            0.5,
            0
        );
    }
    
    public void playWindbladeEffect(Player player) {
        Location location = player.getLocation();
        
        // Create a wind cloud around the player
        player.getWorld().spawnParticle(
            Particle.CLOUD,
            location,
            30,
            0.2,
            0,
            0.2,
            0.05
        );
        
        // Create some swirling wind particles
        player.getWorld().spawnParticle(
            Particle.FIREWORK,
            location,
            10,
            0.2,
            0,
            0.2,
            0.05
        );
    }
    
    public void playPowerHouseEffect(Player player) {
        Location location = player.getLocation();
        
        player.getWorld().spawnParticle(
            Particle.EXPLOSION,
            location,
            10,
            0.5,
            0.5,
            0.5,
            0
        );
        
        player.getWorld().spawnParticle(
            Particle.FLAME,
            location,
            20,
            0.5,
            0.5,
            0.5,
            0.1
        );
    }
    
    /**
     * Draws a rising spiral around a fixed location for 40 ticks. It does not check any player and
     * keeps running even if nobody is near. A density of zero or less draws nothing but still runs
     * for the full time.
     */
    public void createSpiralEffect(Location location, Particle particle, double radius, double height, int density) {
        new BukkitRunnable() {
            double y = 0;
            int ticks = 0;
            final int maxTicks = 40; // 2 seconds
            
            @Override
            public void run() {
                if (ticks >= maxTicks) {
                    cancel();
                    return;
                }
                
                for (int i = 0; i < density; i++) {
                    // Points are spaced 2*PI/density apart and the whole ring turns by twice the
                    // current height. For example, with density 4 at y = 0 the points sit at 0,
                    // PI/2, PI and 3PI/2 radians, all at distance radius from the center.
                    double angle = (y * 2 + (2 * Math.PI * i / density));
                    double x = radius * Math.cos(angle);
                    double z = radius * Math.sin(angle);
                    
                    Location particleLoc = location.clone().add(x, y, z);
                    location.getWorld().spawnParticle(particle, particleLoc, 1, 0, 0, 0, 0);
                }
                
                // Height rises by height/20 per tick, so one climb takes about 20 ticks; once y
                // passes height it drops back to 0, and the 40-tick limit allows about two climbs.
                y += height / 20.0;
                if (y > height) y = 0;
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Draws a single flat ring at once, at the location's height, with no scheduled task. A
     * density of 8 puts a particle every 45 degrees; zero draws nothing.
     */
    public void createCircleEffect(Location location, Particle particle, double radius, int density) {
        for (int i = 0; i < density; i++) {
            double angle = 2 * Math.PI * i / density;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);
            
            Location particleLoc = location.clone().add(x, 0, z);
            location.getWorld().spawnParticle(particle, particleLoc, 1, 0, 0, 0, 0);
        }
    }
}
