// Stand-in for the server API: a command from a plug-in's plugin.yml, run by the executor the plug-in sets.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = owner instanceof CommandExecutor e ? e : null;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the executor; false from it sends the usage line(s), "<command>" replaced by the label. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean ok;
        try {
            if (!owner.isEnabled()) {
                throw new IllegalStateException("plugin " + owner.getName() + " is disabled");
            }
            ok = executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable e) {
            owner.getServer().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + owner.getName(), e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }

    /** The tab completer's answer (the executor's if it completes and none is set); players' names if none answers. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = null;
        try {
            result = c == null ? null : c.onTabComplete(sender, this, alias, args);
        } catch (Throwable e) {
            owner.getServer().getLogger().log(Level.SEVERE, "Unhandled exception tab-completing '" + alias + "' in plugin " + owner.getName(), e);
        }
        return result != null ? result : super.tabComplete(sender, alias, args);
    }
}
