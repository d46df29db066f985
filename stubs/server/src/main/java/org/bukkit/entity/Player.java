// Stand-in for the server API: an online player. Chat lines and action bars received are kept as plain text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;

public class Player extends HumanEntity {
    private final String name;
    private String displayName;
    private boolean online = true;
    private boolean sneaking;
    private boolean sprinting;
    private final List<String> actionBars = new CopyOnWriteArrayList<>();

    /** An offline-mode player: the UUID comes from the name. */
    public Player(String name, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.displayName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name == null ? this.name : name;
    }

    public boolean isOnline() {
        return online;
    }

    /** Driver: Server.removePlayer takes the player offline. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public double getEyeHeight() {
        return 1.62;
    }

    public void sendActionBar(Component message) {
        actionBars.add(plain(message));
    }

    /** Every action bar received so far (the list itself). */
    public List<String> getActionBars() {
        return actionBars;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * What the player types: "/..." fires PlayerCommandPreprocessEvent and, unless it is cancelled, runs the
     * command; other text goes to every player as "<Name> text".
     */
    public void chat(String line) {
        if (line.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, line);
            getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            getServer().getLogger().info(name + " issued server command: " + event.getMessage());
            if (!getServer().dispatchCommand(this, event.getMessage().substring(1))) {
                sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } else {
            for (Player p : getServer().getOnlinePlayers()) {
                p.sendMessage("<" + displayName + "> " + line);
            }
        }
    }

    /** Fires PlayerDeathEvent with the inventory as drops; the drops fall where the player died. */
    @Override
    protected void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory().getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        getServer().getPluginManager().callEvent(new PlayerDeathEvent(this, drops));
        getInventory().clear();
        for (ItemStack drop : drops) {
            getWorld().dropItem(getLocation(), drop);
        }
    }
}
