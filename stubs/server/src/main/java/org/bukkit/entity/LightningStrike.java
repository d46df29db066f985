// Stand-in for the server API: a lightning bolt; it lasts two ticks.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LightningStrike extends Entity {
    public LightningStrike(Location location) {
        super(EntityType.LIGHTNING_BOLT, location, UUID.randomUUID());
    }

    @Override
    public void tick() {
        super.tick();
        if (getTicksLived() >= 2) {
            remove();
        }
    }
}
