// Stand-in host program: starts the server stand-in on a console, as a server would for this plug-in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * {@code java -cp <stand-in class path> standin.Start <serverFolder> <plugin jar or classes folder>... [--players Steve,Bob]}
 * <p>
 * Loads and enables the plug-ins in order, joins the players (the first one an operator) and runs
 * 20 ticks a second on this thread. Standard input: {@code /command} runs as the console,
 * {@code Name: /command} as that player (joined if new). Every chat line, action bar and opened
 * inventory is printed with the name of who received it. At end of input it runs two more seconds
 * of ticks for async work, disables the plug-ins and exits.
 */
public class Start {
    private static final Pattern PLAYER_LINE = Pattern.compile("^(\\w{1,16}):\\s*(.*)$");

    private static Server server;
    private static volatile boolean endOfInput;
    private static final Map<String, int[]> printed = new HashMap<>();
    private static final Map<Player, Inventory> shownInventory = new IdentityHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: standin.Start <serverFolder> <plugin jar or folder>... [--players Steve,Bob]");
            System.exit(2);
        }
        List<String> players = new ArrayList<>();
        List<File> pluginFiles = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--players") && i + 1 < args.length) {
                players.addAll(List.of(args[++i].split(",")));
            } else {
                pluginFiles.add(new File(args[i]));
            }
        }

        server = new Server(new File(args[0]));
        Bukkit.setServer(server);
        List<Plugin> plugins = new ArrayList<>();
        for (File file : pluginFiles) {
            plugins.add(server.getPluginManager().loadPlugin(file));
        }
        for (Plugin plugin : plugins) {
            server.getPluginManager().enablePlugin(plugin);
        }
        for (int i = 0; i < players.size(); i++) {
            server.addPlayer(players.get(i).trim(), i == 0);
        }

        // Standard input is read on its own thread; commands and ticks both run on this one.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endOfInput = true;
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        int ticksLeft = -1;
        while (ticksLeft != 0) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    run(line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                printNew();
            }
            if (endOfInput && ticksLeft < 0 && lines.isEmpty()) {
                ticksLeft = 40;
            }
            server.tick(1);
            printNew();
            if (ticksLeft > 0) {
                ticksLeft--;
            }
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }

        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.getPluginManager().disablePlugin(plugins.get(i));
        }
        printNew();
        System.exit(0);
    }

    private static void run(String line) {
        if (line.isEmpty()) {
            return;
        }
        System.out.println("> " + line);
        Matcher m = PLAYER_LINE.matcher(line);
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
        } else if (m.matches()) {
            Player player = server.getPlayerExact(m.group(1));
            if (player == null) {
                player = server.addPlayer(m.group(1), false);
            }
            player.chat(m.group(2));
        } else {
            System.out.println("(lines are \"/command\" for the console or \"Name: /command\" for a player)");
        }
    }

    /** Prints what the console and each online player received since the last call. */
    private static void printNew() {
        printLines("console", server.getConsoleSender().getMessages(), "");
        for (Player player : new ArrayList<Player>(server.getOnlinePlayers())) {
            printLines(player.getName(), player.getMessages(), "");
            printLines(player.getName(), player.getActionBars(), " (action bar)");
            Inventory top = player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
            if (top != null && top != shownInventory.get(player)
                    && top.getType() != InventoryType.CRAFTING && top.getType() != InventoryType.PLAYER) {
                System.out.println("[" + player.getName() + "] opened \"" + player.getOpenInventory().getTitle() + "\":");
                for (int slot = 0; slot < top.getSize(); slot++) {
                    ItemStack item = top.getItem(slot);
                    if (item != null && item.getType() != Material.AIR) {
                        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                                ? " \"" + item.getItemMeta().getDisplayName() + "\"" : "";
                        System.out.println("    slot " + slot + ": " + item.getType() + " x" + item.getAmount() + name);
                    }
                }
            }
            shownInventory.put(player, top);
        }
    }

    private static void printLines(String who, List<String> lines, String kind) {
        int[] done = printed.computeIfAbsent(who + kind, k -> new int[1]);
        for (; done[0] < lines.size(); done[0]++) {
            // An action bar sent again unchanged (a cooldown bar refreshed each tick) is shown once.
            if (kind.isEmpty() || done[0] == 0 || !lines.get(done[0]).equals(lines.get(done[0] - 1))) {
                System.out.println("[" + who + "]" + kind + " " + lines.get(done[0]));
            }
        }
    }
}
