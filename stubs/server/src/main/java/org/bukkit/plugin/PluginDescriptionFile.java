// Stand-in for the server API: a plug-in's plugin.yml (name, version, main, commands, permissions).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    /** From the map SnakeYAML read; name, version and main are required. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Map<String, Object> yml) {
        if (yml == null || yml.get("name") == null || yml.get("version") == null || yml.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs name, version and main");
        }
        // The name is kept as written; Bukkit rejects characters other than letters, digits,
        // space, underscore, dot and hyphen, and turns spaces into underscores.
        name = yml.get("name").toString();
        version = yml.get("version").toString();
        main = yml.get("main").toString();
        Map<String, Object> cmds = (Map<String, Object>) yml.get("commands");
        if (cmds != null) {
            cmds.forEach((k, v) -> commands.put(k, v == null ? new LinkedHashMap<>() : (Map<String, Object>) v));
        }
        Map<String, Object> perms = (Map<String, Object>) yml.get("permissions");
        if (perms != null) {
            perms.forEach((k, v) -> {
                Map<String, Object> p = v == null ? Map.of() : (Map<String, Object>) v;
                // An unknown default silently becomes OP here; Bukkit rejects the plugin.yml.
                PermissionDefault def = p.get("default") == null ? null : PermissionDefault.getByName(p.get("default").toString());
                Object desc = p.get("description");
                permissions.add(new Permission(k, desc == null ? "" : desc.toString(), def == null ? PermissionDefault.OP : def));
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
