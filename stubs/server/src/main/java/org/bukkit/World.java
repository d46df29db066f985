// Stand-in for the server API: a world: entities, blocks (air unless set), weather, explosions and lightning.
// Particles and sounds are not kept.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Hopper;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    private final Server server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, BlockState> states = new HashMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    /** The stand-in has no weather. */
    public boolean hasStorm() {
        return false;
    }

    // --- blocks

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        List<Integer> key = List.of(x, y, z);
        states.remove(key);
        if (type.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, type);
            getState(getBlockAt(x, y, z));
        }
    }

    /** Hoppers and chests keep one state (and inventory) while the block stays. */
    public BlockState getState(Block block) {
        return states.computeIfAbsent(List.of(block.getX(), block.getY(), block.getZ()), k -> switch (block.getType()) {
            case HOPPER -> new Hopper(block);
            case CHEST -> new Chest(block);
            default -> new BlockState(block);
        });
    }

    // --- entities

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        entities.forEach(e -> {
            if (e instanceof Player p && p.isOnline()) {
                list.add(p);
            }
        });
        return list;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities whose boxes meet the box of half-sizes x, y, z around the location. */
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z);
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e.getBoundingBox().overlaps(box)) {
                list.add(e);
            }
        }
        return list;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        Entity e = switch (type) {
            case ITEM_FRAME -> new ItemFrame(type, at);
            case GLOW_ITEM_FRAME -> new GlowItemFrame(type, at);
            case AREA_EFFECT_CLOUD -> new AreaEffectCloud(at);
            case FIREBALL -> new Fireball(at);
            case LIGHTNING_BOLT -> new LightningStrike(at);
            case ZOMBIE -> new LivingEntity(type, at);
            // A real server can spawn any spawnable type; this stub builds only the six listed and
            // throws for the rest.
            default -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        };
        addEntity(e);
        return e;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == clazz) {
                return clazz.cast(spawnEntity(location, type));
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity of class " + clazz.getName());
    }

    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        Item drop = new Item(at, item);
        addEntity(drop);
        return drop;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * Living entities within twice the power (the source excepted) take the vanilla explosion damage for
     * their distance, with cause ENTITY_EXPLOSION from the source, or BLOCK_EXPLOSION without one. With
     * breakBlocks, set blocks within the power become air.
     */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        // Unlike a real server, setFire is ignored here, and blocks never shield entities: every
        // entity takes damage as if fully exposed.
        if (breakBlocks) {
            new ArrayList<>(blocks.keySet()).forEach(k -> {
                if (new Location(this, k.get(0) + 0.5, k.get(1) + 0.5, k.get(2) + 0.5).distance(location) <= power) {
                    setType(k.get(0), k.get(1), k.get(2), Material.AIR);
                }
            });
        }
        double diameter = power * 2;
        for (Entity e : getNearbyEntities(location, diameter, diameter, diameter)) {
            double distance = e.getLocation().distance(location);
            if (e instanceof LivingEntity target && e != source && distance <= diameter) {
                double impact = 1 - distance / diameter;
                double damage = (int) ((impact * impact + impact) / 2 * 7 * diameter + 1);
                target.damage(source == null ? new EntityDamageEvent(target, DamageCause.BLOCK_EXPLOSION, damage)
                        : new EntityDamageByEntityEvent(source, target, DamageCause.ENTITY_EXPLOSION, damage));
            }
        }
        return true;
    }

    /** A bolt: living entities within 3 blocks take 5 damage of cause LIGHTNING and are set on fire (8 s). */
    public LightningStrike strikeLightning(Location location) {
        LightningStrike bolt = new LightningStrike(location);
        addEntity(bolt);
        for (Entity e : getNearbyEntities(location.clone().add(0, 3, 0), 3, 6, 3)) {
            if (e instanceof LivingEntity target && !target.isDead()) {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(bolt, target, DamageCause.LIGHTNING, 5);
                target.damage(event);
                if (!event.isCancelled()) {
                    target.setFireTicks(160);
                }
            }
        }
        return bolt;
    }

    /**
     * One tick: every entity ticks; players pick up items they touch (EntityPickupItemEvent) and hoppers take
     * items lying in the block above them (InventoryPickupItemEvent).
     */
    public void tick() {
        for (Entity e : entities) {
            if (!e.isDead() || e instanceof Player) {
                e.tick();
            }
        }
        for (Entity e : entities) {
            if (e instanceof Item item && item.getPickupDelay() == 0 && !item.isDead()) {
                for (Player p : getPlayers()) {
                    if (!p.isDead() && !item.isDead() && p.getBoundingBox().expand(1, 0.5, 1).overlaps(item.getBoundingBox())) {
                        pickUp(p, item);
                    }
                }
            }
        }
        for (BlockState state : new ArrayList<>(states.values())) {
            if (state instanceof Hopper hopper && state.getType() == Material.HOPPER) {
                Block b = hopper.getBlock();
                BoundingBox above = new BoundingBox(b.getX(), b.getY() + 1, b.getZ(), b.getX() + 1, b.getY() + 2, b.getZ() + 1);
                for (Entity e : entities) {
                    if (e instanceof Item item && !item.isDead() && above.contains(item.getLocation().getX(), item.getLocation().getY(), item.getLocation().getZ())) {
                        InventoryPickupItemEvent event = new InventoryPickupItemEvent(hopper.getInventory(), item);
                        server.getPluginManager().callEvent(event);
                        if (!event.isCancelled()) {
                            take(hopper.getInventory().addItem(item.getItemStack()), item);
                        }
                    }
                }
            }
        }
    }

    private void pickUp(Player player, Item item) {
        ItemStack stack = item.getItemStack();
        int fits = Math.min(stack.getAmount(), player.getInventory().space(stack));
        if (fits > 0) {
            EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, stack.getAmount() - fits);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled() && !item.isDead()) {
                take(player.getInventory().addItem(item.getItemStack()), item);
            }
        }
    }

    /** The item leaves the ground, or keeps what did not fit. */
    private static void take(Map<Integer, ItemStack> left, Item item) {
        if (left.isEmpty()) {
            item.remove();
        } else {
            item.setItemStack(left.get(0));
        }
    }
}
