// Stand-in for the server API: a named permission with its default (OP unless given).
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final String description;
    private PermissionDefault defaultValue;

    public Permission(String name) {
        this(name, "", PermissionDefault.OP);
    }

    public Permission(String name, String description) {
        this(name, description, PermissionDefault.OP);
    }

    public Permission(String name, PermissionDefault defaultValue) {
        this(name, "", defaultValue);
    }

    public Permission(String name, String description, PermissionDefault defaultValue) {
        // Null description or default is kept as given; Bukkit stores an empty description and OP.
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

}
