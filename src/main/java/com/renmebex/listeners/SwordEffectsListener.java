/*
 * Grants and removes Celestial Sword passive effects for players and fires their on-hit effects. A
 * timer grants fire resistance while a Phoenix Talon is in the main hand and Speed II while a
 * Windblade is there, then strips the recorded effect once neither is held. The held-slot, drop
 * and pickup handlers make the same changes at once. activeSwordEffects records the effect this
 * class last granted each player, and every sword-effect removal checks it first. Player damage
 * against trusted players is cancelled; other hits go by sword name to cooldown-gated poison or
 * blindness, or to ability objects from AbilityManager.
 */
package com.renmebex.listeners;

import com.renmebex.abilities.AbilityManager;
import com.renmebex.abilities.EclipseBlade;
import com.renmebex.abilities.SoulReaverAbility;
import com.renmebex.abilities.ThunderstrikeAbility;
import com.renmebex.models.CelestialSword;
import com.renmebex.trust.TrustManager;
import com.renmebex.utils.ActionBarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Applies the passive and on-hit effects of Celestial Swords.
 */
public class SwordEffectsListener implements Listener {
    private final Plugin plugin;
    private final AbilityManager abilityManager;
    /**
     * Assigned once by the constructor and kept so stopSwordEffectTask can cancel the timer.
     */
    private BukkitRunnable swordEffectTask;
    /**
     * Maps an attacker's UUID to the System.currentTimeMillis of their last poison application.
     * Entries are never removed; an entry older than 20000 ms just stops blocking.
     */
    private final Map<UUID, Long> venomCooldowns = new HashMap<>();
    /**
     * Same scheme as venomCooldowns, but for blindness applied by Shadowbane.
     */
    private final Map<UUID, Long> shadowbaneCooldowns = new HashMap<>();
    /**
     * True after the player drops an Eclipse Blade and false once invisibility is restored. A
     * missing entry counts as not thrown, so only a true value lets a pickup restore invisibility.
     */
    private final Map<UUID, Boolean> eclipseBladeThrownMap = new HashMap<>();
    /**
     * Holds one effect per player, so recording one sword's effect overwrites the record of the
     * other.
     */
    private final Map<UUID, PotionEffectType> activeSwordEffects = new HashMap<>(); // Tracks active effects

    /**
     * Starts the timer at once with no initial delay, repeating every 100 ticks, so effects apply
     * from construction until stopSwordEffectTask cancels it.
     */
    public SwordEffectsListener(Plugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.abilityManager = abilityManager;
        startSwordEffectTask();
    }

    private void startSwordEffectTask() {
        swordEffectTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Only the main hand is checked, so a sword in the off-hand or another slot grants
                // nothing here.
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    ItemStack mainHandItem = player.getInventory().getItemInMainHand();
                    boolean hasPhoenixTalon = isPhoenixTalon(mainHandItem);
                    boolean hasWindblade = isWindblade(mainHandItem);
                    
                    // Read before any change, so the swap check and the removal branch both see
                    // the effect recorded on the previous pass.
                    PotionEffectType currentEffect = activeSwordEffects.get(player.getUniqueId());

                    // A held sword swapped for the other one without a held-slot event loses the
                    // other's effect here, before this one's is recorded in its place.
                    if ((hasPhoenixTalon && currentEffect == PotionEffectType.SPEED)
                            || (hasWindblade && currentEffect == PotionEffectType.FIRE_RESISTANCE)) {
                        player.removePotionEffect(currentEffect);
                        activeSwordEffects.remove(player.getUniqueId());
                    }
                    // One item can match only one sword name, so at most one of the two effects is
                    // granted per pass.
                    if (hasPhoenixTalon) {
                        // Adds and records the effect only when it is absent. A fire resistance
                        // the player already had, for example from a potion, is never recorded and
                        // so is never removed by this class.
                        if (!player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
                            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
                            activeSwordEffects.put(player.getUniqueId(), PotionEffectType.FIRE_RESISTANCE);
                        }
                    } else if (hasWindblade) {
                        if (!player.hasPotionEffect(PotionEffectType.SPEED)) {
                            // Amplifier 1 is Speed II. A duration of Integer.MAX_VALUE ticks keeps
                            // it on until removed, and the two false flags make it non-ambient
                            // with hidden particles.
                            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                            activeSwordEffects.put(player.getUniqueId(), PotionEffectType.SPEED);
                        }
                    } else {
                        // Remove effect if the player no longer wields the sword
                        if (currentEffect != null && player.hasPotionEffect(currentEffect)) {
                            // Removes the effect only if the player still has it. A record whose
                            // effect has already ended is left in the map.
                            player.removePotionEffect(currentEffect);
                            activeSwordEffects.remove(player.getUniqueId());
                        }
                    }
                }
            }
        };

        // Run every 5 seconds (100 ticks)
        swordEffectTask.runTaskTimer(plugin, 0L, 100L);
    }


    /**
     * Once the task is cancelled, a second call finds it cancelled and does nothing.
     */
    public void stopSwordEffectTask() {
        if (swordEffectTask != null && !swordEffectTask.isCancelled()) {
            swordEffectTask.cancel();
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct player hits pass. A projectile is its own damager, so arrows and other
        // projectiles skip all sword effects.
        if (!(event.getDamager() instanceof Player player)) return;
        
        // Check if target is a player and is trusted
        if (event.getEntity() instanceof Player targetPlayer) {
            // Cancels hits on any trusted player before the weapon is looked at, so no sword
            // effect reaches them.
            if (TrustManager.isTrusted(player, targetPlayer)) {
                event.setCancelled(true); // Cancel the damage
                return;
            }
        }
        
        ItemStack weapon = player.getInventory().getItemInMainHand();
        
        // Null here means the held item has no colour-prefixed display name and cannot be a
        // Celestial Sword.
        String weaponName = getSwordName(weapon);
        if (weaponName == null) return;
        // Treats an attack while falling and off the ground as critical. Only the Thunderstrike
        // and Soul Reaver handlers receive this flag.
        boolean isCritical = player.getFallDistance() > 0 && !player.isOnGround();
        
        // Damaged entities that are not a LivingEntity end processing here.
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        
        // Swords without a case in the switch below, such as Windblade, do nothing on hit.
        CelestialSword sword = CelestialSword.getByName(weaponName);
        if (sword == null) return; // Not a celestial sword
        
        switch (sword) {
            case VENOM_EDGE:
                handleVenomEdgeEffect(player, victim);
                break;
            case SHADOWBANE:
                handleShadowbaneEffect(player, victim);
                break;
            case THUNDERSTRIKE:
                // The cast expects AbilityManager to return a ThunderstrikeAbility for this key. A
                // null result leaves the hit without any extra effect.
                ThunderstrikeAbility thunderAbility = (ThunderstrikeAbility) abilityManager.getAbility(CelestialSword.THUNDERSTRIKE);
                if (thunderAbility != null) {
                    thunderAbility.handleAttack(player, victim, isCritical);
                }
                break;
            case SOUL_REAVER:
                // Same lookup pattern as Thunderstrike, keyed by SOUL_REAVER.
                SoulReaverAbility soulAbility = (SoulReaverAbility) abilityManager.getAbility(CelestialSword.SOUL_REAVER);
                if (soulAbility != null) {
                    soulAbility.handleAttack(player, victim, isCritical);
                }
                break;
        }
    }

    private void handleVenomEdgeEffect(Player player, LivingEntity victim) {
        // Don't apply effects to trusted players
        if (victim instanceof Player targetPlayer && TrustManager.isTrusted(player, targetPlayer)) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        // The cooldown is per attacker, not per victim. A hit at t=0 applies poison; a hit at
        // 15000 ms is skipped since 15000 < 20000; a hit at 20000 ms applies again.
        if (venomCooldowns.containsKey(playerId) && 
            System.currentTimeMillis() - venomCooldowns.get(playerId) < 20000) {
            return;
        }
        
        venomCooldowns.put(playerId, System.currentTimeMillis());
        // 100 ticks is about 5 seconds of Poison II (amplifier 1).
        victim.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1));
        ActionBarManager.sendMessage(player, "§2Venom Edge effect applied!");
    }

    private void handleShadowbaneEffect(Player player, LivingEntity victim) {
        // Don't apply effects to trusted players
        if (victim instanceof Player targetPlayer && TrustManager.isTrusted(player, targetPlayer)) {
            return;
        }
        
        UUID playerId = player.getUniqueId();
        // Same 20000 ms per-attacker window as Venom Edge, tracked in its own map so the two
        // cooldowns never block each other.
        if (shadowbaneCooldowns.containsKey(playerId) && 
            System.currentTimeMillis() - shadowbaneCooldowns.get(playerId) < 20000) {
            return;
        }
        
        shadowbaneCooldowns.put(playerId, System.currentTimeMillis());
        // 60 ticks is about 3 seconds of Blindness I.
        victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
        ActionBarManager.sendMessage(player, "§8Shadowbane effect applied!");
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Both stacks are read by the slot numbers the event carries, so the result does not
        // depend on whether the hand has already switched.
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        ItemStack oldItem = player.getInventory().getItem(event.getPreviousSlot());

        // Remove invisibility only if Eclipse Blade was replaced
        if (isEclipseBlade(oldItem) && !isEclipseBlade(newItem)) {
            EclipseBlade ability = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
            if (ability != null) {
                ability.removeInvisibility(player);
            }
        }

        // Handle Windblade effects
        if (isWindblade(oldItem) && !isWindblade(newItem)) {
            // Remove Speed if Windblade is unheld
            if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.SPEED) {
                player.removePotionEffect(PotionEffectType.SPEED);
                activeSwordEffects.remove(player.getUniqueId());
            }
        }

        // Handle Phoenix Talon effects
        if (isPhoenixTalon(oldItem) && !isPhoenixTalon(newItem)) {
            // Remove Fire Resistance if Phoenix Talon is unheld
            if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.FIRE_RESISTANCE) {
                player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
                activeSwordEffects.remove(player.getUniqueId());
            }
        } else if (isPhoenixTalon(newItem)) {
            // Apply Fire Resistance if Phoenix Talon is held
            if (!player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
                activeSwordEffects.put(player.getUniqueId(), PotionEffectType.FIRE_RESISTANCE);
            }
        }
        // Checked independently of the Talon branches above, so switching from a Talon to a
        // Windblade removes one effect and grants the other in the same call.
        if (isWindblade(newItem)) {
            // Apply Speed if Windblade is held
            if (!player.hasPotionEffect(PotionEffectType.SPEED)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                activeSwordEffects.put(player.getUniqueId(), PotionEffectType.SPEED);
            }
        }
    }


    /**
     * A cancelled drop, such as Q used as the ability key, leaves the sword in hand: no throw.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        Item droppedItem = event.getItemDrop();
        ItemStack itemStack = droppedItem.getItemStack();
        
        // Handle ECLIPSE_BLADE
        if (isEclipseBlade(itemStack)) {
            // Store that the player has thrown the Eclipse Blade
            eclipseBladeThrownMap.put(player.getUniqueId(), true);

            // Remove invisibility immediately upon throwing the blade
            if (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                // Removes the potion directly and then through the ability to clear its own state.
                // The ability call happens only when the player was invisible.
                player.removePotionEffect(PotionEffectType.INVISIBILITY);
                ActionBarManager.sendMessage(player, "§5Eclipse Blade: §cInvisibility Removed (Sword Thrown)");

                // Clear any state in the Eclipse Blade ability
                EclipseBlade ability = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
                if (ability != null) {
                    ability.removeInvisibility(player); // Reset the internal state
                }
            }
        }

        // Handle Phoenix Talon
        if (isPhoenixTalon(itemStack)) {
            // Remove Fire Resistance when Phoenix Talon is dropped
            if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.FIRE_RESISTANCE) {
                player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
                activeSwordEffects.remove(player.getUniqueId());
            }
        }

        // Handle Windblade
        if (isWindblade(itemStack)) {
            // Remove Speed when Windblade is dropped
            if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.SPEED) {
                player.removePotionEffect(PotionEffectType.SPEED);
                activeSwordEffects.remove(player.getUniqueId());
            }
        }
    }




    /**
     * Forgets whether the player threw their Eclipse Blade.
     */
    public void cleanupEclipseBladeData(Player player) {
        // With the entry gone, a missing flag counts as not thrown, so a later pickup will not
        // restore invisibility.
        eclipseBladeThrownMap.remove(player.getUniqueId());
    }

    public boolean hasEclipseBlade(Player player) {
        // Scans every slot returned by getContents, not only the hand.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isEclipseBlade(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEclipseBlade(ItemStack item) {
        String name = getSwordName(item);
        // Compares against the name with its colour code removed, so any single colour prefix
        // matches.
        return name != null && 
               name.equals(CelestialSword.ECLIPSE_BLADE.getDisplayName());
    }
    
    private boolean isWindblade(ItemStack item) {
        String name = getSwordName(item);
        return name != null && 
               name.equals(CelestialSword.WINDBLADE.getDisplayName());
    }
    
    private boolean isPhoenixTalon(ItemStack item) {
        String name = getSwordName(item);
        return name != null && 
               name.equals(CelestialSword.PHOENIX_TALON.getDisplayName());
    }

    // Returns the display name without its color code, or null if the name carries no color code
    private static String getSwordName(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return null;
        String name = item.getItemMeta().getDisplayName();
        // Example: "§6Windblade" gives "Windblade"; "Windblade" without a leading '§' gives null;
        // "§6§lWindblade" gives "§lWindblade", which matches no sword.
        if (name.length() < 2 || name.charAt(0) != '§') return null;
        return name.substring(2);
    }

    private void applyInfiniteInvisibility(Player player) {
        if (hasEclipseBlade(player)) {
            player.addPotionEffect(new PotionEffect(
                PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE,
                0,
                false,
                false
            ));
            eclipseBladeThrownMap.put(player.getUniqueId(), false);
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // Mobs and other non-player entities that pick items up are ignored.
        if (!(event.getEntity() instanceof Player player)) return;
        
        Item item = event.getItem();
        ItemStack itemStack = item.getItemStack();
        
        // Handle ECLIPSE_BLADE
        if (isEclipseBlade(itemStack)) {
            // Only restore invisibility if the player explicitly threw it
            Boolean wasThrown = eclipseBladeThrownMap.get(player.getUniqueId());
            // The null check guards unboxing. Players with no drop recorded, or whose flag is
            // false, get nothing restored.
            if (wasThrown != null && wasThrown) {
                EclipseBlade ability = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
                if (ability != null) {
                    // Deferred one tick because during the pickup event the stack is not yet in
                    // the inventory. The task checks again that the blade is there before acting.
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        // Double-check the player still has the blade before applying effect
                        if (hasEclipseBlade(player)) {
                            // Cleared first so a second pickup without a new drop does not restore
                            // invisibility again.
                            eclipseBladeThrownMap.put(player.getUniqueId(), false);
                            player.addPotionEffect(new PotionEffect(
                                PotionEffectType.INVISIBILITY, 
                                Integer.MAX_VALUE, 
                                0, 
                                false, 
                                false
                            ));
                            EclipseBlade eclipseAbility = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
                            if (eclipseAbility != null) {
                                // Marks the ability's own map active, matching the state that
                                // removeInvisibility cleared on drop.
                                eclipseAbility.getInvisibilityActive().put(player.getUniqueId(), true);
                            }
                            ActionBarManager.sendMessage(player, "§5Eclipse Blade: §aInvisibility Restored");
                        }
                    });
                }
            }
        }
        
        // Handle PHOENIX_TALON
        if (isPhoenixTalon(itemStack)) {
            // Granted on pickup even if the sword lands outside the main hand. The timer then
            // removes the recorded effect within 100 ticks, because the main hand lacks the sword.
            if (!player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
                activeSwordEffects.put(player.getUniqueId(), PotionEffectType.FIRE_RESISTANCE);
            }
        }

        // Handle WINDBLADE
        if (isWindblade(itemStack)) {
            // Same as the Talon case: Speed II is granted and recorded at pickup, and the timer
            // takes it away within 100 ticks if a Windblade is not in the main hand.
            if (!player.hasPotionEffect(PotionEffectType.SPEED)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                activeSwordEffects.put(player.getUniqueId(), PotionEffectType.SPEED);
            }
        }
    }
}
