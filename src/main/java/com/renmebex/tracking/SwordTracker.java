/*
 * Keeps a server-wide registry of crafted celestial swords. Each tracked item gets a random UUID
 * written into its persistent data container, and that UUID is recorded both per player and in a
 * global map that holds one entry per type. canCraftSword checks these maps and the player's
 * inventory before a craft. trackSword, untrackSword and removeSwordCompletely change the maps,
 * and each rewrites sword_data.yml in full. The constructor reads that file back so state survives
 * restarts, and cleanup writes it one last time before emptying both maps; canCraftSword and
 * trackSword hold the lock on playerSwords while they work.
 */
package com.renmebex.tracking;

import com.renmebex.RenmeBex;
import com.renmebex.models.CelestialSword;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SwordTracker {
    private final RenmeBex plugin;
    /**
     * Maps a player UUID to that player's swords, each sword type pointing to the UUID stamped on
     * the item. A player with no swords ends up with no entry, since removals drop empty inner
     * maps and loading skips them.
     */
    private final Map<UUID, Map<CelestialSword, UUID>> playerSwords;
    /**
     * Holds one entry per sword type that exists anywhere; canCraftSword refuses any type present
     * here, whoever holds it.
     */
    private final Map<CelestialSword, UUID> globalSwords;
    /**
     * trackSword stores the sword UUID as a string under this key, and isSwordOwner and getSwordId
     * read it back. Its namespace comes from the plugin, so the same key is rebuilt on every start
     * and old tags stay readable.
     */
    private final NamespacedKey swordIdKey;

    public SwordTracker(RenmeBex plugin) {
        this.plugin = plugin;
        this.playerSwords = new HashMap<>();
        this.globalSwords = new HashMap<>();
        this.swordIdKey = new NamespacedKey(plugin, "sword_id");
        // Runs last so both maps already exist when the file's entries are put into them.
        loadSwordData();
    }

    /**
     * PermissionDefault.FALSE means no one, operators included, has this node unless it is granted
     * explicitly.
     */
    private static final Permission MULTI_SWORD_PERMISSION =
        new Permission(
            "renmebex.multisword",
            "Allows players to hold more than one celestial sword",
            PermissionDefault.FALSE
        );

    /**
     * Checks run in a fixed order and the first failure wins: a type already in globalSwords, then
     * (without the multi-sword permission) any celestial sword in the inventory, then this
     * player's own record, then an inventory item named after this type. Only the first two checks
     * send the player a message; the others refuse silently.
     */
    public boolean canCraftSword(Player player, CelestialSword swordType) {
        synchronized (playerSwords) {
            if (globalSwords.containsKey(swordType)) {
                player.sendMessage("§cThe " + swordType.getDisplayName() + "§c already exists in the world! " +
                        "Each sword can only be crafted once on the server.");
                return false;
            }

            if (!player.hasPermission(MULTI_SWORD_PERMISSION)) {
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                        && item.getItemMeta().getDisplayName().length() >= 2) {
                        // The length check above keeps this substring from throwing on a
                        // one-character name; it drops the first two characters, the width of one
                        // § color code, before the name is looked up.
                        String itemName = item.getItemMeta().getDisplayName().substring(2);
                        if (CelestialSword.getByName(itemName) != null) {
                            player.sendMessage("§cYou cannot craft another Celestial Sword while you have one in your inventory.");
                            return false;
                        }
                    }
                }
            }

            Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
            if (playerSwordMap != null && playerSwordMap.containsKey(swordType)) {
                return false;
            }

            // This scan runs even for holders of the multi-sword permission and matches only this
            // type's exact display name.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    && item.getItemMeta().getDisplayName().length() >= 2) {
                    String itemName = item.getItemMeta().getDisplayName().substring(2);
                    if (itemName.equals(swordType.getDisplayName())) {
                        if (isSwordOwner(player, item)) {
                            return false;
                        } else {
                            // An untagged or foreign copy of this sword is tagged and registered
                            // to the player instead of being crafted again, so the call still
                            // returns false but leaves the type recorded in both maps.
                            trackSword(player, item, swordType);
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    }

    public void trackSword(Player player, ItemStack swordItem, CelestialSword swordType) {
        synchronized (playerSwords) {
            UUID swordId = UUID.randomUUID();

            // Bukkit returns a copy of the meta, so the setItemMeta call below is what actually
            // writes the ID onto the item. An item without meta is still recorded in the maps but
            // carries no ID, and isSwordOwner later reports false for it.
            ItemMeta meta = swordItem.getItemMeta();
            if (meta != null) {
                PersistentDataContainer container = meta.getPersistentDataContainer();
                container.set(swordIdKey, PersistentDataType.STRING, swordId.toString());
                swordItem.setItemMeta(meta);
            }

            // Replaces any earlier UUID for this type, both here and in the global map below, so
            // only the most recently tagged item matches.
            playerSwords.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                    .put(swordType, swordId);
            globalSwords.put(swordType, swordId);

            // The file is rewritten on every track while the lock is still held.
            saveSwordData();
        }
    }

    /**
     * Removes only the player's own record. globalSwords keeps the type, so canCraftSword still
     * treats it as existing. Nothing is saved when the player had no map.
     */
    public void untrackSword(Player player, CelestialSword swordType) {
        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        if (playerSwordMap != null) {
            playerSwordMap.remove(swordType);
            // Pruning here leaves no player entry without swords, in memory or in the saved file.
            if (playerSwordMap.isEmpty()) {
                playerSwords.remove(player.getUniqueId());
            }
            saveSwordData();
        }
    }

    /**
     * Clears the type from the global map and from every player, which lets canCraftSword accept
     * it again. The log line tells whether a global record existed.
     */
    public void removeSwordCompletely(CelestialSword swordType) {
        UUID removedId = globalSwords.remove(swordType);
        
        for (Map<CelestialSword, UUID> playerSwordMap : playerSwords.values()) {
            playerSwordMap.remove(swordType);
        }
        
        // Drops players whose only sword was this type, the same pruning untrackSword does for a
        // single player.
        playerSwords.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        
        saveSwordData();
        
        if (removedId != null) {
            plugin.getLogger().info("Completely removed " + swordType.name() + " (ID: " + removedId + ") from tracking as it was destroyed.");
        } else {
            plugin.getLogger().info("Attempted to remove " + swordType.name() + " from tracking, but it wasn't found in global tracking.");
        }
    }

    /**
     * Ownership means the item's stored ID string equals one of the UUIDs in this player's map. An
     * untagged item, or a player with no record, gives false, and the display name plays no part.
     */
    public boolean isSwordOwner(Player player, ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        PersistentDataContainer container = meta.getPersistentDataContainer();
        String storedId = container.get(swordIdKey, PersistentDataType.STRING);
        
        if (storedId == null) {
            return false;
        }

        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        if (playerSwordMap == null) return false;

        return playerSwordMap.values().stream()
                .map(UUID::toString)
                .anyMatch(id -> id.equals(storedId));
    }

    /**
     * Name-based, unlike isSwordOwner: any item whose name, after its first two characters,
     * matches a sword's display name is reported as that sword, tagged or not.
     */
    public CelestialSword getSwordType(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            return null;
        }

        String itemName = item.getItemMeta().getDisplayName().substring(2);
        return CelestialSword.getByName(itemName);
    }

    /**
     * Returns the UUID from the item's tag, or null when there is no meta, no tag, or text that
     * does not parse.
     */
    public UUID getSwordId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        PersistentDataContainer container = meta.getPersistentDataContainer();
        String storedId = container.get(swordIdKey, PersistentDataType.STRING);
        
        if (storedId != null) {
            try {
                return UUID.fromString(storedId);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Found invalid UUID in sword: " + storedId);
                return null;
            }
        }
        
        return null;
    }

    /**
     * Builds a fresh configuration from the two maps on each call rather than editing the old
     * file, so entries removed from memory also vanish from disk. The layout is players.<player
     * UUID>.<enum name> and global.<enum name>, each holding a UUID string. Enum names are used so
     * that valueOf can read them back.
     */
    private void saveSwordData() {
        File dataFile = new File(plugin.getDataFolder(), "sword_data.yml");
        FileConfiguration config = new YamlConfiguration();

        for (Map.Entry<UUID, Map<CelestialSword, UUID>> entry : playerSwords.entrySet()) {
            String playerUUID = entry.getKey().toString();
            Map<CelestialSword, UUID> swordMap = entry.getValue();
            
            for (Map.Entry<CelestialSword, UUID> swordEntry : swordMap.entrySet()) {
                String path = "players." + playerUUID + "." + swordEntry.getKey().name();
                config.set(path, swordEntry.getValue().toString());
            }
        }

        for (Map.Entry<CelestialSword, UUID> entry : globalSwords.entrySet()) {
            String path = "global." + entry.getKey().name();
            config.set(path, entry.getValue().toString());
        }

        try {
            // Creates the plugin folder on the first save. A failed write is only logged, so disk
            // lags behind memory until a later save succeeds.
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save sword data to " + dataFile, e);
        }
    }

    /**
     * A missing file means a fresh start with empty maps. Each sword entry is parsed on its own,
     * so a bad type name or UUID is logged and skipped without losing the rest.
     */
    private void loadSwordData() {
        File dataFile = new File(plugin.getDataFolder(), "sword_data.yml");
        if (!dataFile.exists()) {
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        
        if (config.contains("players")) {
            for (String playerUUIDString : config.getConfigurationSection("players").getKeys(false)) {
                UUID playerUUID = UUID.fromString(playerUUIDString);
                Map<CelestialSword, UUID> swordMap = new HashMap<>();
                
                for (String swordName : config.getConfigurationSection("players." + playerUUIDString).getKeys(false)) {
                    try {
                        CelestialSword swordType = CelestialSword.valueOf(swordName);
                        String swordUUIDString = config.getString("players." + playerUUIDString + "." + swordName);
                        UUID swordUUID = UUID.fromString(swordUUIDString);
                        swordMap.put(swordType, swordUUID);
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid sword type or UUID in config: " + swordName);
                    }
                }
                
                // Players whose entries were all rejected are not added.
                if (!swordMap.isEmpty()) {
                    playerSwords.put(playerUUID, swordMap);
                }
            }
        }
        
        if (config.contains("global")) {
            for (String swordName : config.getConfigurationSection("global").getKeys(false)) {
                try {
                    CelestialSword swordType = CelestialSword.valueOf(swordName);
                    String swordUUIDString = config.getString("global." + swordName);
                    UUID swordUUID = UUID.fromString(swordUUIDString);
                    globalSwords.put(swordType, swordUUID);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid sword type or UUID in global config: " + swordName);
                }
            }
        }

        plugin.getLogger().info("Loaded sword data for " + playerSwords.size() + " players and " + globalSwords.size() + " global swords");
    }

    /**
     * Saves before clearing; any save after this point would write an empty file.
     */
    public void cleanup() {
        saveSwordData();
        playerSwords.clear();
        globalSwords.clear();
    }

    /**
     * Answers from the per-player map alone, so a type that is only recorded globally reports
     * false.
     */
    public boolean isSwordTracked(Player player, CelestialSword swordType) {
        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        return playerSwordMap != null && playerSwordMap.containsKey(swordType);
    }
}
