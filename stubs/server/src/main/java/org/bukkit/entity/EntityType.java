// Stand-in for the server API: entity kinds, with their class and size (width, height).
package org.bukkit.entity;

public enum EntityType {
    /**
     * ZOMBIE maps to LivingEntity here, while Bukkit's getEntityClass gives Zombie.class.
     */
    PLAYER(Player.class, 0.6, 1.8), ZOMBIE(LivingEntity.class, 0.6, 1.95), ITEM(Item.class, 0.25, 0.25),
    ITEM_FRAME(ItemFrame.class, 0.5, 0.5), GLOW_ITEM_FRAME(GlowItemFrame.class, 0.5, 0.5),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class, 6, 0.5), FIREBALL(Fireball.class, 1, 1),
    LIGHTNING_BOLT(LightningStrike.class, 0, 0);

    private final Class<? extends Entity> entityClass;
    final double width;
    final double height;

    EntityType(Class<? extends Entity> entityClass, double width, double height) {
        this.entityClass = entityClass;
        this.width = width;
        this.height = height;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
