// Stand-in for the server API: a glowing item frame.
package org.bukkit.entity;

import org.bukkit.Location;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType type, Location location) {
        super(type, location);
    }
}
