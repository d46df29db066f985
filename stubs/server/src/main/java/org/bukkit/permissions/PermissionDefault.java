// Stand-in for the server API: who has a permission nobody set explicitly.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
    }

    /** Reads a plugin.yml default: true, false, op, not op (or notop, !op); null for anything else. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase().replace(" ", "").replace("_", "")) {
            case "true": return TRUE;
            case "false": return FALSE;
            case "op": case "isop": case "operator": return OP;
            case "notop": case "!op": case "notoperator": return NOT_OP;
            default: return null;
        }
    }
}
