// Stand-in for the server: one world "world", the online players, plug-ins, commands, the scheduler and the
// console. Driver methods (addPlayer, removePlayer, tick, tabComplete) are what a host and tests use.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    static {
        // One line per record: "[LEVEL] [Logger] message".
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        ConsoleHandler console = new ConsoleHandler();
        console.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                String text = "[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + formatMessage(r) + System.lineSeparator();
                if (r.getThrown() != null) {
                    java.io.StringWriter w = new java.io.StringWriter();
                    r.getThrown().printStackTrace(new java.io.PrintWriter(w));
                    text += w;
                }
                return text;
            }
        });
        root.addHandler(console);
    }

    private final File pluginsFolder;
    private final World world;
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    /** A server in the folder: plug-ins (and their data folders) in folder/plugins. */
    public Server(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        this.world = new World(this, "world");
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public File getUpdateFolderFile() {
        return new File(pluginsFolder, "update");
    }

    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public Logger getLogger() {
        return LOGGER;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    // --- players

    /** Joins an online player in "world" at (0.5, 64, 0.5), on the ground, health 20/20, holding slot 0. */
    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        player.setOp(op);
        players.add(player);
        world.addEntity(player);
        return player;
    }

    /** Fires PlayerQuitEvent, closes what the player has open and takes the player offline. */
    public void removePlayer(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        player.closeInventory();
        player.setOnline(false);
        players.remove(player);
        player.getWorld().removeEntity(player);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public Player getPlayerExact(String name) {
        for (Player p : players) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** The player of this name, else the one whose name starts with it most closely. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        int delta = Integer.MAX_VALUE;
        for (Player p : found != null ? List.<Player>of() : players) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)) && p.getName().length() - name.length() < delta) {
                found = p;
                delta = p.getName().length() - name.length();
            }
        }
        return found;
    }

    public Player getPlayer(UUID id) {
        for (Player p : players) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** To every online player and the console. */
    public int broadcastMessage(String message) {
        return broadcast(message, null);
    }

    /** To the online players with the permission (all with null) and the console. */
    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player p : players) {
            if (permission == null || p.hasPermission(permission)) {
                p.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count + 1;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, InventoryType type) {
        return createInventory(holder, type, type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING ? "Crafting"
                : type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' '));
    }

    /** A workbench or crafting type gives a CraftingInventory. */
    public Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        return type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING ? new CraftingInventory(holder, type, title)
                : new Inventory(holder, type, type.getDefaultSize(), title);
    }

    // --- commands

    /** Registers a plug-in command under its name, "plugin:name" and its aliases (an alias taken stays taken). */
    public void registerCommand(String pluginName, PluginCommand command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        commands.put(name, command);
        commands.put(pluginName.toLowerCase(Locale.ROOT) + ":" + name, command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs "label args..." (no slash) by command name or alias; returns false, after logging it, when no such
     * command exists (vanilla commands are not rebuilt).
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = parts.length == 0 ? null : commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            LOGGER.info("Unknown command from " + sender.getName() + ": " + commandLine);
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** The completions for a typed line (no slash); without a space, the command names that start with it. */
    public List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> names = new ArrayList<>();
            for (String label : commands.keySet()) {
                if (label.startsWith(line.toLowerCase(Locale.ROOT))) {
                    names.add(label);
                }
            }
            return names;
        }
        Command command = commands.get(line.substring(0, space).toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, line.substring(0, space), line.substring(space + 1).split(" ", -1));
    }

    // --- ticks

    /** Runs n ticks by hand: due sync tasks, then the world. */
    public synchronized void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }
}
