package com.renmebex.abilities;

import com.renmebex.models.CelestialSword;
import com.renmebex.utils.ParticleEffectManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Each sword maps to one ability instance created here. Cooldown state lives in those instances,
 * keyed by player UUID.
 */
public class AbilityManager {
    /**
     * A sword with no entry here gets null from getAbility and false from activateAbility.
     */
    private final Map<CelestialSword, SwordAbility> abilities = new HashMap<>();
    private final ParticleEffectManager particleEffectManager;
    private final Plugin plugin;
    
    public AbilityManager(Plugin plugin) {
        this.plugin = plugin;
        // This ParticleEffectManager is separate from the one EclipseBlade creates.
        this.particleEffectManager = new ParticleEffectManager(plugin);
        
        // Register abilities for each sword
        abilities.put(CelestialSword.SKYFALL_BLADE, new SkyfallAbility(plugin));
        abilities.put(CelestialSword.THUNDERSTRIKE, new ThunderstrikeAbility(plugin));
        abilities.put(CelestialSword.DRAGONS_WRATH, new DragonWrathAbility(plugin));
        abilities.put(CelestialSword.PHOENIX_TALON, new PhoenixTalonAbility(plugin));
        abilities.put(CelestialSword.WARDENS_OATH, new WardenOathAbility(plugin));
        abilities.put(CelestialSword.SOUL_REAVER, new SoulReaverAbility(plugin));
        abilities.put(CelestialSword.ECLIPSE_BLADE, new EclipseBlade(plugin));
        abilities.put(CelestialSword.SHADOWBANE, new ShadowbaneAbility(plugin));
        abilities.put(CelestialSword.VENOM_EDGE, new VenomEdgeAbility(plugin));
        abilities.put(CelestialSword.WINDBLADE, new WindbladeAbility(plugin));
        // PowerHouseAbility registers itself as an event listener when constructed. Every
        // AbilityManager built therefore registers another instance.
        abilities.put(CelestialSword.POWER_HOUSE, new PowerHouseAbility(plugin));
    }
    
    /**
     * Attempt to activate a player's special ability
     * 
     * @param player The player activating the ability
     * @param sword The sword CelestialSword being used
     * @return true if activation was successful, false otherwise
     */
    public boolean activateAbility(Player player, CelestialSword sword) {
        // A missing ability and an active cooldown both give false, so callers cannot tell the two
        // apart.
        SwordAbility ability = abilities.get(sword);
        if (ability != null) {
            // Check if ability is on cooldown
            if (ability.shouldApplyCooldown(player) && ability.isOnCooldown(player)) {
                return false;
            }
            
            // Activate the ability
            ability.activate(player);
            // True means activate was called, even if the ability itself declined, for example
            // EclipseBlade used without the sword.
            return true;
        }
        
        return false;
    }
    
    /**
     * Get the ability for a specific sword
     * 
     * @param sword The sword CelestialSword
     * @return The SwordAbility instance
     */
    public SwordAbility getAbility(CelestialSword sword) {
        return abilities.get(sword);
    }
    
    /**
     * Get the particle effect manager
     * 
     * @return The ParticleEffectManager instance
     */
    public ParticleEffectManager getParticleEffectManager() {
        return particleEffectManager;
    }
    
    /**
     * Play the standard activation effect for a sword
     * 
     * @param player The player activating the sword
     * @param sword The sword CelestialSword type
     */
    public void playActivationEffect(Player player, CelestialSword sword) {
        particleEffectManager.playSwordActivationEffect(player, sword);
    }
}
