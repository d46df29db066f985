/*
 * Starts the plugin and wires its parts together. On enable it registers and installs
 * dependencies. If FaithBreak is absent or not enabled, it hands /aswords to a restricted handler
 * and stops. Otherwise it builds the config, tracker and ability managers and passes those same
 * instances to the commands and listeners. The config manager is stored through static setters on
 * CelestialSword, SwordEnchantments and ReloadCommand. On disable it null-checks the tracker and
 * config manager, because they are never created when enable stops early.
 */
package com.renmebex;

import com.renmebex.abilities.AbilityManager;
import com.renmebex.commands.RecipeCommand;
import com.renmebex.commands.ReloadCommand;
import com.renmebex.commands.TabCompleter;
import com.renmebex.commands.UpdateCommand;
import com.renmebex.config.ConfigManager;
import com.renmebex.dependency.DependencyManager;
import com.renmebex.listeners.AbilityListener;
import com.renmebex.listeners.ContainerProtectionListener;
import com.renmebex.listeners.CraftingListener;
import com.renmebex.listeners.FallDamageListener;
import com.renmebex.listeners.GUIListener;
import com.renmebex.listeners.HopperProtectionListener;
import com.renmebex.listeners.InventoryMoveListener;
import com.renmebex.listeners.ItemFrameProtectionListener;
import com.renmebex.listeners.MaceEffectListener;
import com.renmebex.listeners.SwordEffectsListener;
import com.renmebex.listeners.SwordLifecycleListener;
import com.renmebex.listeners.SwordSelectionListener;
import com.renmebex.listeners.TriggerListener;
import com.renmebex.models.CelestialSword;
import com.renmebex.models.SwordEnchantments;
import com.renmebex.tracking.SwordTracker;
import com.renmebex.utils.TriggerManager;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class RenmeBex extends JavaPlugin {
    
    /**
     * All four are assigned only in onEnable, and all but dependencyManager stay null in disabled
     * mode.
     */
    private AbilityManager abilityManager;
    private SwordTracker swordTracker;
    private ConfigManager configManager;
    private DependencyManager dependencyManager;

    @Override
    public void onEnable() {
        // Initialize dependency manager before anything else
        dependencyManager = new DependencyManager(this);
        // This runs before the FaithBreak check, so installation is attempted even when the plugin
        // then falls back to disabled mode.
        setupDependencies();

        // Without an enabled FaithBreak the plugin runs in disabled mode: /aswords only offers the install.
        org.bukkit.plugin.Plugin faithBreak = getServer().getPluginManager().getPlugin("FaithBreak");
        // A plugin that is loaded but not enabled is treated the same as one that is missing.
        if (faithBreak == null || !faithBreak.isEnabled()) {
            com.renmebex.commands.DisabledCommandHandler disabledHandler = new com.renmebex.commands.DisabledCommandHandler();
            disabledHandler.setDependencyManager(dependencyManager);
            getCommand("aswords").setExecutor(disabledHandler);
            getCommand("aswords").setTabCompleter(disabledHandler);
            getLogger().warning("FaithBreak is not loaded and enabled. AstralSwords runs in disabled mode: /aswords dependency install FaithBreak");
            // Returning here skips the update check, the managers, the commands and every
            // listener, so no sword behaviour exists in disabled mode.
            return;
        }

        // Initialize update checker
        UpdateCommand.setPlugin(this);
        // Because this sits after the FaithBreak check, no update check runs in disabled mode.
        UpdateCommand.checkForUpdatesInBackground();
        
        // Initialize managers
        configManager = new ConfigManager(this);
        // These static setters run before the tracker, the ability manager, the commands and the
        // listeners are built, so any of them that use CelestialSword or SwordEnchantments find
        // the config already set.
        CelestialSword.setConfigManager(configManager);
        SwordEnchantments.setConfigManager(configManager);
        swordTracker = new SwordTracker(this);
        abilityManager = new AbilityManager(this);
        
        // Register commands and listeners
        registerCommands();
        registerListeners();
        
        getLogger().info("AstralSwords plugin has been enabled!");
    }
    
    private void registerCommands() {
        // Set plugin and config manager for reload command
        ReloadCommand.setPlugin(this);
        ReloadCommand.setConfigManager(configManager);
        // This replaces nothing set earlier, because the disabled handler is only installed on the
        // early-return path.
        RecipeCommand recipeCommand = new RecipeCommand(swordTracker, abilityManager);
        getCommand("aswords").setExecutor(recipeCommand);
        getCommand("aswords").setTabCompleter(new TabCompleter());
    }
    
    private void registerListeners() {
        // Register all event listeners
        getServer().getPluginManager().registerEvents(new GUIListener(swordTracker), this);
        // Kept in a local because PlayerCleanupListener, registered last, needs this exact
        // instance and not a new one.
        SwordEffectsListener swordEffectsListener = new SwordEffectsListener(this, abilityManager);
        getServer().getPluginManager().registerEvents(swordEffectsListener, this);
        getServer().getPluginManager().registerEvents(new CraftingListener(swordTracker, this), this);
        getServer().getPluginManager().registerEvents(new AbilityListener(this, abilityManager), this);
        getServer().getPluginManager().registerEvents(new FallDamageListener(), this);
        getServer().getPluginManager().registerEvents(new SwordLifecycleListener(swordTracker, this), this);
        getServer().getPluginManager().registerEvents(new InventoryMoveListener(swordTracker), this);
        getServer().getPluginManager().registerEvents(new ContainerProtectionListener(), this);
        getServer().getPluginManager().registerEvents(new HopperProtectionListener(), this);
        getServer().getPluginManager().registerEvents(new ItemFrameProtectionListener(), this);
        getServer().getPluginManager().registerEvents(new MaceEffectListener(), this);
        getServer().getPluginManager().registerEvents(new TriggerListener(this), this);
        getServer().getPluginManager().registerEvents(new SwordSelectionListener(this, swordTracker), this);
        getServer().getPluginManager().registerEvents(new com.renmebex.listeners.PlayerCleanupListener(abilityManager, swordEffectsListener), this);
    }

    // Method to setup and install required dependencies
    private void setupDependencies() {
        // Register FaithBreak dependency
        dependencyManager.registerDependency(
                "FaithBreak", // Plugin name
                "Jghhg4Vq", // Plugin ID
                "latest", // Version ID
                "" // Checksum
        );

        dependencyManager.registerDependency(
                "", // Plugin name
                "", // Plugin ID
                "", // Version ID
                "" // Checksum
        );

        // Check and install all registered dependencies
        dependencyManager.checkAndInstallDependencies();
    }

    /**
     * JavaPlugin.getFile() is protected, so this public method exposes the plugin's jar file to
     * other classes.
     */
    public File getPluginFile() {
        return getFile();
    }

    
    @Override
    public void onDisable() {
        // Clean up resources if needed
        if (swordTracker != null) {
            // Null when onEnable returned early in disabled mode.
            swordTracker.cleanup();
        }
        
        // Save configurations if needed
        if (configManager != null) {
            configManager.saveConfigurations();
        }

        // Cleanup trigger system
        TriggerManager.clearListeningPlayers();
        
        getLogger().info("AstralSwords plugin has been disabled!");
    }
}
