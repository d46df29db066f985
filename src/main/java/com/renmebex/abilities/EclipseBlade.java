package com.renmebex.abilities;

import com.renmebex.models.CelestialSword;
import com.renmebex.utils.ActionBarManager;
import com.renmebex.utils.ParticleEffectManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A toggle with no cooldown. State is kept per player UUID.
 */
public class EclipseBlade implements SwordAbility {
    /**
     * Tracks only invisibility this class applied. The getter returns this same map, so changes
     * made through it affect toggling.
     */
    private final Map<UUID, Boolean> invisibilityActive = new HashMap<>();
    private final Plugin plugin;
    private final ParticleEffectManager particleEffectManager;
    
    /**
     * Returns the map tracking invisibility status for players
     * @return Map of player UUIDs to invisibility status
     */
    public Map<UUID, Boolean> getInvisibilityActive() {
        return invisibilityActive;
    }
    
    public EclipseBlade(Plugin plugin) {
        this.plugin = plugin;
        this.particleEffectManager = new ParticleEffectManager(plugin);
    }
    
    @Override
    public void activate(Player player) {
        // Toggle invisibility
        toggleInvisibility(player);
    }

    
    private void toggleInvisibility(Player player) {
        // A player with no entry counts as not invisible.
        boolean isCurrentlyInvisible = invisibilityActive.getOrDefault(player.getUniqueId(), false);
        
        // Turning invisibility off does not require holding the sword.
        if (isCurrentlyInvisible) {
            // Turn off invisibility
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            invisibilityActive.put(player.getUniqueId(), false);
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 0.5f, 1.2f);
            
            // Send message via ActionBarManager
            ActionBarManager.sendMessage(player, "§5Eclipse Blade: §cInvisibility Deactivated");
        } else {
            // Check if player still has the Eclipse Blade in their inventory
            if (hasEclipseBlade(player)) {
                // Turn on invisibility
                player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false));
                // The effect above lasts Integer.MAX_VALUE ticks with particles hidden, so it
                // stays until removed. This flag is what lets a later toggle or removeInvisibility
                // remove it.
                invisibilityActive.put(player.getUniqueId(), true);
                player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.5f, 1.2f);
                
                // Send message via ActionBarManager
                ActionBarManager.sendMessage(player, "§5Eclipse Blade: §aInvisibility Activated");
                
                // Add visual effect
                particleEffectManager.playEclipseBladeEffect(player);
            } else {
                ActionBarManager.sendMessage(player, "§5Eclipse Blade: §cCannot activate invisibility without the sword");
            }
        }
    }
    
    private boolean hasEclipseBlade(Player player) {
        // Check if the sword is anywhere in the player's inventory
        for (ItemStack item : player.getInventory().getContents()) {
            // The length guard keeps substring(2) from throwing on short names.
            if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    && item.getItemMeta().getDisplayName().length() >= 2) {
                // The first two characters are dropped whatever they are, so any item whose name
                // matches after them counts as the sword.
                String displayName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
                if (displayName.equals(CelestialSword.ECLIPSE_BLADE.getDisplayName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void removeInvisibility(Player player) {
        // Only invisibility set by this class is removed. Invisibility from other sources stays.
        if (invisibilityActive.getOrDefault(player.getUniqueId(), false)) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            invisibilityActive.put(player.getUniqueId(), false);
        }
    }

    /**
     * Removes the invisibility this class gave, then forgets the player.
     */
    public void onPlayerQuitOrDeath(Player player) {
        removeInvisibility(player);
        invisibilityActive.remove(player.getUniqueId());
    }
    
    @Override
    public boolean isOnCooldown(Player player) {
        // Eclipse Blade has no cooldown
        return false;
    }
    
    @Override
    public void startCooldown(Player player) {
        // Eclipse Blade has no cooldown
    }
}
