package com.renmebex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * A utility class to check for plugin updates from Modrinth
 */
public class ModrinthUpdater {
    
    /**
     * Default API base, unless the system property renmebex.modrinth.url names another. Appended
     * with the project ID and "/version" to list the project's versions.
     */
    private static final String MODRINTH_API_URL = "https://api.modrinth.com/v2/project/";
    private static final String USER_AGENT = "RenmeBex/ModrinthUpdater";
    
    private final Plugin plugin;
    private final String projectId;
    private final File pluginFile;
    private final boolean announce;
    private String currentVersion;
    private String latestVersion;
    private String downloadUrl;
    private String downloadHash;
    private String versionName;
    /**
     * Stays NO_UPDATE until the background check assigns it, so getResult can report NO_UPDATE
     * before the check has finished.
     */
    private UpdateResult result = UpdateResult.NO_UPDATE;
    private final UpdateCallback callback;
    
    public enum UpdateResult {
        SUCCESS, 
        NO_UPDATE, 
        DISABLED, 
        FAIL_DOWNLOAD, 
        FAIL_API,
        FAIL_NOVERSION,
        FAIL_BADID,
        UPDATE_AVAILABLE
    }
    
    public interface UpdateCallback {
        void onFinish(ModrinthUpdater updater);
    }

    /**
     * Initialize the Modrinth updater with a callback
     * 
     * @param plugin The plugin instance
     * @param projectId The Modrinth project ID
     * @param pluginFile The plugin file
     * @param announce Whether to announce updates
     * @param callback Callback to execute when update check completes
     */
    public ModrinthUpdater(Plugin plugin, String projectId, File pluginFile, 
        boolean announce, UpdateCallback callback) {

        this.plugin = plugin;
        this.projectId = projectId;
        this.pluginFile = pluginFile;
        this.announce = announce;
        this.callback = callback;
        
        // Compared as an exact string against Modrinth's version_number, so both must use the same
        // format.
        this.currentVersion = plugin.getDescription().getVersion();
        
        // Run version check asynchronously
        new Thread(this::runUpdateCheck).start();
    }
    
    /**
     * Initialize the Modrinth updater
     * 
     * @param plugin The plugin instance
     * @param projectId The Modrinth project ID
     * @param pluginFile The plugin file
     * @param announce Whether to announce updates
     */
    public ModrinthUpdater(Plugin plugin, String projectId, File pluginFile, boolean announce) {
        this(plugin, projectId, pluginFile, announce, null);
    }
    
    /**
     * Run the update check and execute the callback when done
     */
    private void runUpdateCheck() {
        // Runs on a plain thread, not a Bukkit task. The logger calls below are made from that
        // thread.
        boolean updateAvailable = checkForUpdates();
        
        // Log messages if an update is available
        if (updateAvailable && this.result == UpdateResult.UPDATE_AVAILABLE && this.announce) {
            plugin.getLogger().info("A new version of RenmeBex is available: " + this.latestVersion);
            plugin.getLogger().info("Use '/cswords update' to download the update.");
        }
        
        // Run the callback on the main thread if it exists
        if (this.callback != null) {
            // runTask hands the callback to the server main thread, so onFinish can use the Bukkit
            // API even though the check ran off-thread.
            new BukkitRunnable() {
                @Override
                public void run() {
                    callback.onFinish(ModrinthUpdater.this);
                }
            }.runTask(this.plugin);
        }
    }
    
    /**
     * Check if updates are available from Modrinth
     * @return true if an update is available
     */
    public boolean checkForUpdates() {
        try {
            URL url = new URL(System.getProperty("renmebex.modrinth.url", MODRINTH_API_URL) + projectId + "/version");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            // Both timeouts are 5000 ms. A timeout throws, lands in the catch below and gives
            // FAIL_API.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                plugin.getLogger().warning("Failed to check for updates: HTTP " + connection.getResponseCode());
                result = UpdateResult.FAIL_API;
                return false;
            }
            
            StringBuilder response = new StringBuilder();
            String line;
            
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON.
                    response.append(line);
                }
            }
            
            // Parse JSON response
            JSONArray versions = (JSONArray) JSONValue.parse(response.toString());
            
            // A body that is not a JSON array throws here or at the cast above. The catch then
            // turns it into FAIL_API.
            if (versions.isEmpty()) {
                plugin.getLogger().warning("No versions found for project ID: " + projectId);
                result = UpdateResult.FAIL_NOVERSION;
                return false;
            }
            
            // Get the latest version info
            JSONObject latestVersionJson = (JSONObject) versions.get(0);
            // Element 0 is taken as the latest version. No sorting is done here.
            this.latestVersion = (String) latestVersionJson.get("version_number");
            this.versionName = (String) latestVersionJson.get("name");
            
            // Get download URL
            JSONArray files = (JSONArray) latestVersionJson.get("files");
            // A missing "files" key throws and ends as FAIL_API, not FAIL_DOWNLOAD.
            if (files.isEmpty()) {
                plugin.getLogger().warning("No download files found for the latest version");
                result = UpdateResult.FAIL_DOWNLOAD;
                return false;
            }
            
            // Use the first listed file as the primary file
            JSONObject primaryFile = (JSONObject) files.get(0);
            // downloadUrl is set even when no update is found, so downloadUpdate can still run
            // after a NO_UPDATE result.
            this.downloadUrl = (String) primaryFile.get("url");
            JSONObject hashes = (JSONObject) primaryFile.get("hashes");
            // A missing sha512 leaves downloadHash null, and downloadUpdate then refuses to
            // download.
            this.downloadHash = hashes != null ? (String) hashes.get("sha512") : null;
            
            // Check if update is available
            if (shouldUpdate(currentVersion, this.latestVersion)) {
                // Only this path returns true. Any difference between the strings counts as an
                // update, including a remote version that is older.
                result = UpdateResult.UPDATE_AVAILABLE;
                return true;
            } else {
                result = UpdateResult.NO_UPDATE;
                return false;
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error checking for updates", e);
            result = UpdateResult.FAIL_API;
            return false;
        }
    }
    
    /**
     * Download the latest version if an update is available
     * @return true if download was successful
     */
    public boolean downloadUpdate() {
        // Null when the check has not finished or failed before the file list was read.
        if (downloadUrl == null) {
            return false;
        }
        
        try {
            // A hash is required so the written jar can be verified before it is kept.
            if (downloadHash == null) {
                plugin.getLogger().warning("Failed to download update: no SHA-512 hash provided for the file");
                result = UpdateResult.FAIL_DOWNLOAD;
                return false;
            }
            
            // Create update folder if it doesn't exist
            File updateFolder = plugin.getServer().getUpdateFolderFile();
            if (!updateFolder.exists()) {
                updateFolder.mkdirs();
            }
            
            // Named as the running plugin jar: the server's update folder only replaces a jar of
            // exactly that name.
            String newFileName = pluginFile.getName();
            File outputFile = new File(updateFolder, newFileName);
            
            // Download the file
            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                plugin.getLogger().warning("Failed to download update: HTTP " + connection.getResponseCode());
                result = UpdateResult.FAIL_DOWNLOAD;
                return false;
            }
            
            // Track download size for better user feedback
            int fileSize = connection.getContentLength();
            
            // Download the file with progress
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] buffer = new byte[1024];
            int bytesRead;
            int totalBytesRead = 0;
            
            if (this.announce) {
                plugin.getLogger().info("Downloading update: " + this.versionName);
            }
            
            // Both streams close when this block ends, before the hash check, so the file is
            // complete before it may be deleted. A read or write that fails partway deletes the
            // partial file, so the server never installs it.
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                    // The digest covers exactly the bytes written, so the check applies to the file
                    // on disk.
                    digest.update(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    
                    // Log download progress at 10% intervals
                    if (fileSize > 0 && announce && 
                        (totalBytesRead % (fileSize / 10) < 1024)) {
                        int percent = totalBytesRead * 100 / fileSize;
                        plugin.getLogger().info("Download progress: " + percent + "%");
                    }
                }
            } catch (IOException e) {
                outputFile.delete();
                throw e;
            }
            
            // toHex yields lowercase hex. The comparison ignores case and trims the expected
            // value, and a mismatch removes the file.
            if (!toHex(digest.digest()).equalsIgnoreCase(downloadHash.trim())) {
                outputFile.delete();
                plugin.getLogger().warning("Failed to download update: file hash does not match the expected SHA-512 hash");
                result = UpdateResult.FAIL_DOWNLOAD;
                return false;
            }
            
            if (this.announce) {
                plugin.getLogger().info("Download complete! The update will be installed when the server restarts.");
            }
            
            result = UpdateResult.SUCCESS;
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error downloading update", e);
            result = UpdateResult.FAIL_DOWNLOAD;
            return false;
        }
    }
    
    /**
     * Send a notification about the update to a player
     * @param player The player to notify
     */
    public void sendUpdateNotification(Player player) {
        // SUCCESS also passes, so players are still notified after the jar has been downloaded.
        if (result != UpdateResult.UPDATE_AVAILABLE && result != UpdateResult.SUCCESS) {
            return;
        }
        
        player.sendMessage(ChatColor.GOLD + "=========================================");
        player.sendMessage(ChatColor.AQUA + "A new version of RenmeBex is available!");
        player.sendMessage(ChatColor.WHITE + "Current version: " + ChatColor.RED + currentVersion);
        player.sendMessage(ChatColor.WHITE + "Latest version: " + ChatColor.GREEN + latestVersion);

        
        // Add clickable button to update
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), 
            "tellraw " + player.getName() + " [{\"text\":\"[Click here to update]\",\"color\":\"green\",\"bold\":true," +
            "\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/cswords update\"}," +
            "\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click to update to version " + latestVersion + "\"}}]");
        
        player.sendMessage(ChatColor.GOLD + "=========================================");
    }
    
    /**
     * Broadcast a notification about the update to all online players with permission
     * @param permission The permission required to see notifications
     */
    public void broadcastUpdateNotification(String permission) {
        // Only players who hold the permission receive the notification.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                sendUpdateNotification(player);
            }
        }
    }
    
    /**
     * Compare version strings to determine if an update is needed
     * 
     * @param currentVersion The current plugin version
     * @param newVersion The new version from Modrinth
     * @return true if an update should be applied
     */
    private boolean shouldUpdate(String currentVersion, String newVersion) {

        // Simple string comparison, but this could be enhanced to do proper semver comparison
        return !currentVersion.equals(newVersion);
    }
    
    /**
     * SHA-512 gives 64 bytes, which become 128 hex characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes two digits long. For example, -1 becomes
            // "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    
    /**
     * Get the update result
     * @return The result of the update check
     */
    public UpdateResult getResult() {
        return result;
    }
    
    /**
     * Get the latest version number
     * @return The latest version string
     */
    public String getLatestVersion() {
        return latestVersion;
    }
    
    /**
     * Get the current version number
     * @return The current version string
     */
    public String getCurrentVersion() {
        return currentVersion;
    }
    
    /**
     * Get the version name
     * @return The version name string
     */
    public String getVersionName() {
        return versionName;
    }
}
