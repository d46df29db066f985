// Stand-in for the server API: whoever can run commands and receive messages. Every line received is kept
// (getMessages); components are kept as their plain text, "§" codes included.
package org.bukkit.command;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.permissions.Permission;

public abstract class CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;

    public abstract String getName();

    public abstract Server getServer();

    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendMessage(String... lines) {
        for (String line : lines) {
            sendMessage(line);
        }
    }

    public void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Every line received so far (the list itself: tests may clear it). */
    public List<String> getMessages() {
        return messages;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** The BungeeCord-component messages; they are kept as their plain text. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            CommandSender.this.sendMessage(BaseComponent.toPlainText(components));
        }
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants (true) or denies (false) a permission explicitly. */
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
    }

    /** An explicit grant or denial first; else the registered permission's default (operators only if unknown). */
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name.toLowerCase(Locale.ROOT));
        if (set != null) {
            return set;
        }
        Permission perm = getServer().getPluginManager().getPermission(name);
        return perm != null ? perm.getDefault().getValue(isOp()) : isOp();
    }

    /** An explicit grant or denial first; else this permission's own default. */
    public boolean hasPermission(Permission perm) {
        Boolean set = permissions.get(perm.getName().toLowerCase(Locale.ROOT));
        return set != null ? set : perm.getDefault().getValue(isOp());
    }
}
