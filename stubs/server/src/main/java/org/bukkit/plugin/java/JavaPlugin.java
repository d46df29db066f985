// Stand-in for the server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    private Server server;
    private PluginDescriptionFile description;
    private File file;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /**
     * Bukkit throws when a JavaPlugin is constructed outside its plugin class loader. Here a
     * plug-in made with new keeps a null server, description and logger until init runs.
     */
    final void init(Server server, PluginDescriptionFile description, File file) {
        this.server = server;
        this.description = description;
        this.file = file;
        this.dataFolder = new File(server.getPluginsFolder(), description.getName());
        // A plain named logger: Bukkit's PluginLogger also puts the plug-in's name in brackets
        // before each message.
        this.logger = Logger.getLogger(description.getName());
    }

    /** onEnable / onDisable run when the state changes. */
    final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return server;
    }

    /** The plug-in's jar (or classes folder). */
    protected File getFile() {
        return file;
    }

    /** The plugin.yml command of this name or alias, or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = server.getPluginCommand(getName().toLowerCase(Locale.ROOT) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
