package com.renmebex;

import com.renmebex.models.CelestialSword;
import com.renmebex.utils.GUIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server stand-in with the FaithBreak stand-in and RenmeBex enabled, as the start does,
 * and joins Steve (operator) and Bob.
 */
public abstract class PluginTestBase {
    @TempDir
    protected File folder;
    protected Server server;
    protected RenmeBex plugin;
    protected Player steve;
    protected Player bob;
    /** What event handlers and scheduled tasks threw, as the server logs it. */
    protected final List<Throwable> thrown = new ArrayList<>();
    private final Handler thrownCatcher = new Handler() {
        public void publish(LogRecord r) { if (r.getThrown() != null) thrown.add(r.getThrown()); }
        public void flush() { }
        public void close() { }
    };

    @BeforeEach
    void startServer() {
        Logger.getLogger("Server").addHandler(thrownCatcher);
        server = new Server(folder);
        Bukkit.setServer(server);
        if (withFaithBreak()) {
            enable(new File("stubs/faithbreak/target/classes"));
        }
        plugin = (RenmeBex) enable(new File("target/classes"));
        steve = server.addPlayer("Steve", true);
        bob = server.addPlayer("Bob", false);
    }

    @AfterEach
    void stopServer() {
        for (Plugin p : server.getPluginManager().getPlugins()) {
            server.getPluginManager().disablePlugin(p);
        }
        Logger.getLogger("Server").removeHandler(thrownCatcher);
    }

    protected boolean withFaithBreak() {
        return true;
    }

    protected Plugin enable(File jarOrFolder) {
        Plugin p = server.getPluginManager().loadPlugin(jarOrFolder);
        server.getPluginManager().enablePlugin(p);
        return p;
    }

    /** Runs a line as the player types it, then one tick. */
    protected void run(Player player, String line) {
        player.chat(line);
        server.tick(1);
    }

    protected void console(String line) {
        server.dispatchCommand(Bukkit.getConsoleSender(), line);
    }

    /**
     * Q on the held stack, as the server does it: the stack leaves the hand and lands at the
     * player's feet, the event fires, and a cancelled drop goes back into the hand.
     */
    protected PlayerDropItemEvent drop(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        player.getInventory().setItemInMainHand(null);
        Item item = player.getWorld().dropItem(player.getLocation(), held);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            player.getInventory().setItemInMainHand(held);
        }
        return event;
    }

    protected ItemStack sword(CelestialSword sword) {
        return GUIUtils.createSwordItem(sword);
    }

    /** A diamond sword renamed, as at an anvil. */
    protected ItemStack named(String name) {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    protected String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
