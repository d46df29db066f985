package com.renmebex.dependency;

import com.renmebex.RenmeBex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manages plugin dependencies by checking for their presence and automatically
 * downloading them from Modrinth if they are missing.
 */
public class DependencyManager {
    /**
     * Modrinth API base used unless the system property renmebex.modrinth.url names another.
     */
    private static final String DEFAULT_MODRINTH_API_URL = "https://api.modrinth.com/v2/project/";
    private final JavaPlugin plugin;
    private final Logger logger;
    private final Map<String, PluginDependency> dependencies;
    private final File pluginsFolder;
    private final File updateFolder;
    private volatile boolean installing;

    /**
     * Creates a new DependencyManager for the given plugin.
     * 
     * @param plugin The plugin that requires dependency management
     */
    public DependencyManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.dependencies = new HashMap<>();
        // The directory that contains this plugin's data folder; downloaded dependency jars are
        // written here.
        this.pluginsFolder = new File(plugin.getDataFolder().getParentFile(), "");
        // Bukkit's update folder. Files placed here are handled by the server at its next start,
        // not by this class.
        this.updateFolder = plugin.getServer().getUpdateFolderFile();
    }

    /**
     * Registers a dependency that this plugin requires.
     * @param pluginName Name of the required plugin
     * @param projectId Modrinth project ID for downloading
     * @param version Version preference
     * @return this DependencyManager for method chaining
     */
    public DependencyManager registerDependency(String pluginName, String projectId, String version) {
        // Keys are lower-cased, so registering the same name in another case replaces the earlier
        // entry. HashMap iteration does not follow registration order.
        dependencies.put(pluginName.toLowerCase(), 
            new PluginDependency(pluginName, projectId, version));
        return this;
    }

    /**
     * Registers a dependency with checksum verification.
     * @param pluginName Name of the required plugin
     * @param projectId Modrinth project ID for downloading
     * @param version Version preference
     * @param checksum Expected SHA-256 checksum for verification
     * @return this DependencyManager for method chaining
     */
    public DependencyManager registerDependency(String pluginName, String projectId, String version, String checksum) {
        dependencies.put(pluginName.toLowerCase(), 
            new PluginDependency(pluginName, projectId, version, checksum));
        return this;
    }

    /**
     * Checks all registered dependencies and downloads any missing ones.
     */
    public void checkAndInstallDependencies() {
        logger.info("Checking plugin dependencies...");

        // The self-update runs first, on the calling thread. Every network call below blocks that
        // thread until it completes or times out.
        checkForSelfUpdate();
        
        for (PluginDependency dependency : dependencies.values()) {
            String pluginName = dependency.getName();
            // A FaithBreak that is loaded but disabled falls through to the download here.
            // downloadAndInstallPlugin returns early for any loaded FaithBreak, though, so it is
            // neither enabled nor replaced.
            if (pluginName.equalsIgnoreCase("FaithBreak")) {
                Plugin existingFaithBreak = Bukkit.getPluginManager().getPlugin(pluginName);
                if (existingFaithBreak != null && existingFaithBreak.isEnabled()) {
                    logger.info("FaithBreak is already loaded and enabled. Skipping reinstallation to avoid conflicts.");
                    logger.info("Current FaithBreak version: " + existingFaithBreak.getDescription().getVersion());
                    continue;
                } else {
                    logger.info("Installing FaithBreak dependency...");
                    downloadAndInstallPlugin(dependency);
                }
            } else {
                Plugin dependencyPlugin = Bukkit.getPluginManager().getPlugin(pluginName);
                if (dependencyPlugin == null) {
                    logger.warning("Required dependency '" + pluginName + "' is missing. Attempting to download and install...");
                    downloadAndInstallPlugin(dependency);
                } else {
                    logger.info("Dependency '" + pluginName + "' is already installed.");
                }
            }
        }
    }

    public boolean isInstalling() {
        return installing;
    }

    /**
     * Installs the registered FaithBreak dependency off the server thread. The sender is told on
     * the server thread when it starts and, after the scheduled load, how it ended.
     */
    public void installFaithBreak(Consumer<String> messenger) {
        installing = true;
        messenger.accept(ChatColor.YELLOW + "Installing FaithBreak from Modrinth...");
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            downloadAndInstallPlugin(dependencies.get("faithbreak"));
            // Runs one tick after the 20-tick load that downloadAndInstallPlugin schedules.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                Plugin faithBreak = Bukkit.getPluginManager().getPlugin("FaithBreak");
                installing = false;
                messenger.accept(faithBreak != null && faithBreak.isEnabled()
                    ? ChatColor.GREEN + "FaithBreak was downloaded and loaded."
                    : ChatColor.RED + "FaithBreak installation failed: see the console.");
            }, 21L);
        });
    }

    /**
     * Checks for RenmeBex updates and automatically downloads newer versions.
     */
    private void checkForSelfUpdate() {
        // Modrinth project ID that is looked up under the name RenmeBex.
        String projectId = "bqBp9WRo";
        String currentVersion = plugin.getDescription().getVersion();
        
        logger.info("Checking for RenmeBex updates...");
        logger.info("Current version: " + currentVersion);
        
        ModrinthVersionInfo versionInfo = fetchLatestVersionFromModrinth("RenmeBex", projectId, "latest");
        if (versionInfo != null && versionInfo.version != null && versionInfo.downloadUrl != null) {
            String latestVersion = versionInfo.version;
            String downloadUrl = versionInfo.downloadUrl;
            
            logger.info("Latest version available: " + latestVersion);
            
            if (shouldUpdate(currentVersion, latestVersion)) {
                logger.info("A newer version of RenmeBex is available: " + latestVersion);
                logger.info("Downloading update automatically...");
                downloadSelfUpdate(latestVersion, downloadUrl, versionInfo.sha512);
            } else {
                logger.info("RenmeBex is up to date.");
            }
        } else {
            logger.warning("Failed to fetch version information for RenmeBex from Modrinth.");
        }
    }

    /**
     * Downloads a newer version of RenmeBex to the update folder.
     * @param version The version to download
     * @param downloadUrl The download URL from Modrinth
     */
    private void downloadSelfUpdate(String version, String downloadUrl) {
        // Passes no hash, so verifyDownloadHash deletes any file downloaded through this overload.
        downloadSelfUpdate(version, downloadUrl, null);
    }

    /**
     * Downloads a newer version of RenmeBex to the update folder and verifies it
     * against the SHA-512 hash published by Modrinth.
     * @param version The version to download
     * @param downloadUrl The download URL from Modrinth
     * @param expectedSha512 The SHA-512 hash published by Modrinth for the file
     */
    private void downloadSelfUpdate(String version, String downloadUrl, String expectedSha512) {
        try {
            if (!updateFolder.exists()) {
                updateFolder.mkdirs();
            }
            
            // Saved under the running jar's file name: the server's update folder only replaces a
            // jar of exactly that name.
            String fileName = ((RenmeBex) plugin).getPluginFile().getName();
            File outputFile = new File(updateFolder, fileName);
            
            // A file with this name counts as already downloaded only when it matches the published
            // SHA-512 hash. Any other file there, such as a truncated one, is downloaded over.
            if (outputFile.exists() && calculateHash(outputFile, "SHA-512").equalsIgnoreCase(expectedSha512)) {
                logger.info("Update version " + version + " is already downloaded. It will be installed on next restart.");
                return;
            }
            
            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "RenmeBex-DependencyManager/1.0");
            // Connect timeout is 30 s. The 60 s read timeout applies to each read, not to the
            // whole download.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);
            
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logger.severe("Failed to download RenmeBex update. Server returned response code: " + responseCode);
                return;
            }
            
            try (InputStream in = connection.getInputStream();
                 ReadableByteChannel rbc = Channels.newChannel(in);
                 FileOutputStream fos = new FileOutputStream(outputFile)) {
                // Copies from position 0 until the response stream ends; Long.MAX_VALUE only lifts
                // the byte limit.
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            } catch (IOException e) {
                // A transfer that fails partway leaves no partial jar for the server to install.
                outputFile.delete();
                throw e;
            }

            // The jar is already on disk at this point. A missing or mismatched hash deletes it
            // and skips the broadcast.
            if (!verifyDownloadHash(outputFile, expectedSha512, "RenmeBex")) {
                return;
            }

            logger.info("Successfully downloaded RenmeBex update v" + version + " to update folder!");
            logger.info("The update will be automatically installed when the server restarts.");
            logger.info("Update file location: " + outputFile.getAbsolutePath());
            
            // Runs 20 ticks later, about one second at the normal tick rate. Only holders of
            // "astral.admin" receive the message.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                plugin.getServer().broadcast(
                    ChatColor.GREEN + "[RenmeBex] " + 
                    ChatColor.WHITE + "A new version (" + ChatColor.GREEN + version + ChatColor.WHITE + 
                    ") has been downloaded and will be installed on next restart!",
                    "astral.admin"
                );
            }, 20L);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error downloading RenmeBex update", e);
        }
    }

    /**
     * Determines if an update should be downloaded based on version comparison.
     * @param currentVersion Current version of the plugin
     * @param latestVersion Latest version from Modrinth
     * @return true if the latest version is newer than current version
     */
    private boolean shouldUpdate(String currentVersion, String latestVersion) {
        if (currentVersion.equals(latestVersion)) {
            return false;
        }
        
        try {
            String[] currentParts = currentVersion.split("\\.");
            String[] latestParts = latestVersion.split("\\.");
            
            int maxLength = Math.max(currentParts.length, latestParts.length);
            
            // Compares part by part by the number each part starts with and pads the shorter
            // version with zeros. "1.2" against "1.2.1" becomes 1.2.0 against 1.2.1, which is an
            // update. "1.9" against "1.10" is also an update, because 10 > 9, and "1.3-SNAPSHOT"
            // against "1.2" is not.
            for (int i = 0; i < maxLength; i++) {
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i].replaceFirst("^(\\d+)\\D.*", "$1")) : 0;
                int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i].replaceFirst("^(\\d+)\\D.*", "$1")) : 0;
                
                if (latestPart > currentPart) {
                    return true;
                } else if (latestPart < currentPart) {
                    return false;
                }
            }
            
            // The numbers are equal. Versions that differ in a non-numeric part, such as "1.2-beta"
            // against "1.2", count as an update.
            return !(currentVersion + latestVersion).matches("[\\d.]*");
        } catch (NumberFormatException e) {
            logger.warning("Could not parse version numbers, using string comparison");
            // Reached only when the strings differ and a part does not start with a digit, such as
            // "v1.2", so every such differing version counts as an update.
            return !currentVersion.equals(latestVersion);
        }
    }

    /**
     * Downloads and installs a plugin from Modrinth.
     * @param dependency The dependency to download and install
     */
    private void downloadAndInstallPlugin(PluginDependency dependency) {
        String pluginName = dependency.getName();
        String projectId = dependency.getProjectId();
        String expectedChecksum = dependency.getChecksum();
        
        // Any loaded FaithBreak stops here, enabled or not.
        if (pluginName.equalsIgnoreCase("FaithBreak")) {
            Plugin existingPlugin = Bukkit.getPluginManager().getPlugin(pluginName);
            if (existingPlugin != null) {
                logger.info("FaithBreak is already loaded. Skipping download to avoid duplicate plugin conflicts.");
                return;
            }
        }
        
        ModrinthVersionInfo versionInfo = fetchLatestVersionFromModrinth(pluginName, projectId, dependency.getVersion());
        // Existing jars on disk are only considered after Modrinth has answered with a version and
        // URL. A failed lookup skips them as well.
        if (versionInfo != null && versionInfo.version != null && versionInfo.downloadUrl != null) {
            String version = versionInfo.version;
            String downloadUrl = versionInfo.downloadUrl;
            
            // For example, a plugin named Foo at version 2.0 is written as Foo-2.0.jar. The file
            // is only created if no existing jar is accepted below.
            File outputFile = new File(pluginsFolder, pluginName + "-" + version + ".jar");
            // Any jar named "<pluginName>-*.jar" counts, whatever its version. The match is
            // case-sensitive, and the first file accepted by loadExistingPlugin ends the method.
            File[] existingFiles = pluginsFolder.listFiles();
            if (existingFiles != null) {
                for (File existingFile : existingFiles) {
                    if (existingFile.getName().startsWith(pluginName + "-") && existingFile.getName().endsWith(".jar")) {
                        logger.info("Found existing file for '" + pluginName + "': " + existingFile.getName());
                        if (loadExistingPlugin(existingFile, pluginName)) {
                            return;
                        }
                    }
                }
            }

            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "RenmeBex-DependencyManager/1.0");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                connection.setInstanceFollowRedirects(true);
                
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    logger.severe("Failed to download '" + pluginName + "'. Server returned response code: " + responseCode);
                    return;
                }
                
                try (InputStream in = connection.getInputStream();
                     ReadableByteChannel rbc = Channels.newChannel(in);
                     FileOutputStream fos = new FileOutputStream(outputFile)) {
                    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                } catch (IOException e) {
                    // A transfer that fails partway leaves no partial jar for the next start to load.
                    outputFile.delete();
                    throw e;
                }
                logger.info("Successfully downloaded '" + pluginName + "' to " + outputFile.getAbsolutePath());

                // Modrinth's SHA-512 is required, and a missing one deletes the file. The
                // registered SHA-256 below is checked only when it is non-empty. When both exist,
                // both must pass.
                if (!verifyDownloadHash(outputFile, versionInfo.sha512, pluginName)) {
                    return;
                }
                
                // A null or empty registered checksum skips the SHA-256 step. A mismatch deletes
                // the file and nothing is loaded.
                if (expectedChecksum != null && !expectedChecksum.isEmpty()) {
                    String actualChecksum = calculateSHA256(outputFile);
                    if (!actualChecksum.equalsIgnoreCase(expectedChecksum)) {
                        logger.severe("Checksum verification failed for '" + pluginName + "'!");
                        logger.severe("Expected: " + expectedChecksum);
                        logger.severe("Actual: " + actualChecksum);
                        logger.severe("The downloaded file may be corrupted or tampered with. Deleting it for security.");
                        outputFile.delete();
                        return;
                    }
                    logger.info("Checksum verification passed for '" + pluginName + "'.");
                }
                
                // Loading and enabling happen on the server thread 20 ticks later, not in this
                // call.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        Plugin loadedPlugin = Bukkit.getPluginManager().loadPlugin(outputFile);
                        if (loadedPlugin != null) {
                            Bukkit.getPluginManager().enablePlugin(loadedPlugin);
                            logger.info("Successfully loaded and enabled '" + pluginName + "' v" + version + "!");
                            
                            // The enabled state is checked after enablePlugin so that a failed
                            // enable is reported.
                            if (!loadedPlugin.isEnabled()) {
                                logger.severe("Plugin '" + pluginName + "' was loaded but could not be enabled. Please check for compatibility issues or conflicts.");
                            }
                        } else {
                            logger.severe("Failed to load '" + pluginName + "'. The downloaded file may be corrupted or incompatible.");
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Critical error enabling downloaded plugin '" + pluginName + "'.", e);
                    }
                }, 20L);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error downloading plugin '" + pluginName + "'", e);
            }
        } else {
            logger.severe("Failed to fetch version information for '" + pluginName + "' from Modrinth.");
        }
    }

    /**
     * Fetches the latest version info from Modrinth for the specified plugin, or that of the
     * preferred version when the preference is neither empty nor "latest".
     */
    private ModrinthVersionInfo fetchLatestVersionFromModrinth(String pluginName, String projectId, String version) {
        try {
            // Modrinth answers "/version/<version number or ID>" with that one version.
            String versionPath = version == null || version.isEmpty() || version.equalsIgnoreCase("latest") ? "" : "/" + version;
            URL url = new URL(System.getProperty("renmebex.modrinth.url", DEFAULT_MODRINTH_API_URL) + projectId + "/version" + versionPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "RenmeBex-DependencyManager/1.0");
            // 5 s timeouts here, against 30 s and 60 s for the jar downloads.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks; the field extraction below works on the joined text.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }

                String jsonResponse = response.toString();
                // An empty body or "[]" means the project has no versions.
                if (jsonResponse.isEmpty() || jsonResponse.equals("[]")) {
                    logger.warning("No versions found for '" + pluginName + "' with project ID: " + projectId);
                    return null;
                }
                
                String versionNumber = extractJsonField(jsonResponse, "\"version_number\":");
                String downloadUrl = extractJsonField(jsonResponse, "\"url\":");
                // sha512 may be null here. verifyDownloadHash then rejects the download.
                String sha512 = extractJsonField(jsonResponse, "\"sha512\":");
                
                if (versionNumber != null && downloadUrl != null) {
                    return new ModrinthVersionInfo(versionNumber, downloadUrl, sha512);
                } else {
                    logger.warning("Failed to parse version or download URL for '" + pluginName + "'");
                    return null;
                }
            } else {
                logger.warning("Failed to fetch version info for '" + pluginName + "': HTTP " + connection.getResponseCode());
                return null;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error fetching version info for '" + pluginName + "'", e);
            return null;
        }
    }

    /**
     * Simple JSON field extractor.
     */
    private String extractJsonField(String json, String fieldName) {
        // Takes the first occurrence of the key anywhere in the response. With several versions in
        // the array, the value comes from the first object that contains the key.
        int fieldIndex = json.indexOf(fieldName);
        if (fieldIndex == -1) {
            return null;
        }

        // The value runs to the next comma or closing brace, whichever comes first. It is then
        // trimmed and one pair of surrounding quotes is stripped, so "version_number":"1.2.0","x"
        // yields 1.2.0.
        int startIndex = fieldIndex + fieldName.length();
        int endIndex = json.indexOf(",", startIndex);
        int braceIndex = json.indexOf("}", startIndex);
        if (endIndex == -1 || (braceIndex != -1 && braceIndex < endIndex)) {
            endIndex = braceIndex;
        }
        
        if (endIndex == -1) {
            return null;
        }

        String value = json.substring(startIndex, endIndex).trim();

        if (value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        
        return value;
    }

    /**
     * Inner class to hold Modrinth version information.
     */
    private static class ModrinthVersionInfo {
        private final String version;
        private final String downloadUrl;
        private final String sha512;
        
        public ModrinthVersionInfo(String version, String downloadUrl) {
            this(version, downloadUrl, null);
        }

        public ModrinthVersionInfo(String version, String downloadUrl, String sha512) {
            this.version = version;
            this.downloadUrl = downloadUrl;
            this.sha512 = sha512;
        }
    }

    /**
     * Verifies a downloaded file against the SHA-512 hash published by Modrinth,
     * deleting the file if the hash is missing or does not match.
     */
    private boolean verifyDownloadHash(File file, String expectedSha512, String name) {
        // A missing hash counts as a failure, so a download without a published SHA-512 is never
        // kept.
        if (expectedSha512 == null || expectedSha512.isEmpty()) {
            logger.severe("Modrinth did not provide a SHA-512 hash for '" + name + "'. Deleting the downloaded file.");
            file.delete();
            return false;
        }
        String actualHash = calculateHash(file, "SHA-512");
        // Compared case-insensitively because calculateHash emits lower-case hex.
        if (!actualHash.equalsIgnoreCase(expectedSha512)) {
            logger.severe("SHA-512 verification failed for '" + name + "'!");
            logger.severe("Expected: " + expectedSha512);
            logger.severe("Actual: " + actualHash);
            logger.severe("The downloaded file may be corrupted or tampered with. Deleting it for security.");
            file.delete();
            return false;
        }
        logger.info("SHA-512 verification passed for '" + name + "'.");
        return true;
    }

    /**
     * Attempts to load an existing plugin file if it's not already loaded.
     */
    private boolean loadExistingPlugin(File pluginFile, String pluginName) {
        try {
            Plugin existingPlugin = Bukkit.getPluginManager().getPlugin(pluginName);
            // A plugin that is already loaded counts as handled whether it is enabled or not.
            if (existingPlugin != null && existingPlugin.isEnabled()){
                logger.info("Plugin '" + pluginName + "' is already loaded and enabled.");
                return true;
            } else if (existingPlugin != null) {
                logger.info("Plugin '" + pluginName + "' is already loaded but not enabled. Skipping to avoid conflicts.");
                return true;
            }
            
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    Plugin loadedPlugin = Bukkit.getPluginManager().loadPlugin(pluginFile);
                    if (loadedPlugin != null) {
                        Bukkit.getPluginManager().enablePlugin(loadedPlugin);
                        logger.info("Successfully loaded and enabled existing '" + pluginName + "' from " + pluginFile.getName());
                    } else {
                        logger.warning("Failed to load existing '" + pluginName + "' from " + pluginFile.getName());
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Error loading existing plugin '" + pluginName + "' from " + pluginFile.getName(), e);
                }
            }, 10L);
            
            // Returns true as soon as the load is scheduled, before it has run. The caller then
            // stops and downloads nothing, even if the later load fails.
            return true; 
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error loading existing plugin '" + pluginName + "' from " + pluginFile.getName(), e);
            return false;
        }
    }

    /**
     * Attempts to unload an existing plugin safely.
     */
    @SuppressWarnings("unused")
    private void unloadExistingPlugin(String pluginName) {
        Plugin existingPlugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (existingPlugin != null) {
            logger.info("Found existing '" + pluginName + "' plugin. Attempting to unload it...");
            
            try {
                if (existingPlugin.isEnabled()) {
                    // Only disables the plugin; it stays registered with the plugin manager.
                    Bukkit.getPluginManager().disablePlugin(existingPlugin);
                    logger.info("Successfully disabled existing '" + pluginName + "' plugin.");
                }
                logger.info("Existing '" + pluginName + "' plugin has been disabled.");
                logger.info("Skipping reinstallation to avoid duplicate plugin conflicts.");
            } catch (Exception e) {
                logger.log(Level.WARNING, "Error while unloading existing '" + pluginName + "' plugin", e);
                logger.warning("The existing plugin may still be active. Server restart may be required for clean installation.");
            }
        }
    }

    /**
     * Removes old plugin files for a given plugin name to prevent duplicate installations.
     */
    @SuppressWarnings("unused")
    private void cleanupOldPluginFiles(String pluginName) {
        File[] files = pluginsFolder.listFiles();
        if (files == null) {
            logger.warning("Could not list files in plugins folder for cleanup.");
            return;
        }
        
        for (File file : files) {
            String fileName = file.getName();
            // Case-insensitive prefix match with no separator, so the name also matches longer
            // names that start with it. Files ending in ".jar.disabled" are included.
            if (fileName.toLowerCase().startsWith(pluginName.toLowerCase()) && 
                (fileName.endsWith(".jar") || fileName.endsWith(".jar.disabled"))) {
                
                logger.info("Removing old '" + pluginName + "' file: " + fileName);
                try {
                    if (file.delete()) {
                        logger.info("Successfully removed old file: " + fileName);
                    } else {
                        logger.warning("Failed to remove old file: " + fileName + ". It may be in use.");
                        // When deletion fails, ".disabled" is appended to the name, e.g. "X.jar"
                        // becomes "X.jar.disabled".
                        File disabledFile = new File(file.getParent(), fileName + ".disabled");
                        if (file.renameTo(disabledFile)) {
                            logger.info("Renamed old file to: " + disabledFile.getName());
                        } else {
                            logger.warning("Could not remove or disable old file: " + fileName);
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Error removing old plugin file: " + fileName, e);
                }
            }
        }
    }

    /**
     * Calculates the SHA-256 checksum of a file.
     */
    private String calculateSHA256(File file) {
        return calculateHash(file, "SHA-256");
    }

    /**
     * Calculates the checksum of a file with the given digest algorithm.
     */
    private String calculateHash(File file, String algorithm) {
        // Reads the whole file into memory before hashing.
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] fileBytes = Files.readAllBytes(file.toPath());
            byte[] hashBytes = digest.digest(fileBytes);
            
            StringBuilder hexString = new StringBuilder();
            for (byte hashByte : hashBytes) {
                // Masking with 0xff maps a negative byte into 0..255. Single digits get a leading
                // zero, so 0x0A becomes "0a" and each byte gives exactly two characters.
                String hex = Integer.toHexString(0xff & hashByte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // On failure the returned value cannot match a non-empty expected hash, so callers
            // reject the file instead of seeing an exception.
            logger.log(Level.SEVERE, "Error calculating file checksum", e);
            return "";
        }
    }

    /**
     * Inner class to hold plugin dependency information.
     */
    private static class PluginDependency {
        /**
         * Keeps the case given at registration; only the map key is lower-cased.
         */
        private final String name;
        private final String projectId;
        private final String version;
        private final String checksum;

        public PluginDependency(String name, String projectId, String version) {
            this(name, projectId, version, null);
        }

        public PluginDependency(String name, String projectId, String version, String checksum) {
            this.name = name;
            this.projectId = projectId;
            this.version = version;
            this.checksum = checksum;
        }

        public String getName() { return name; }
        public String getProjectId() { return projectId; }
        public String getVersion() { return version; }
        public String getChecksum() { return checksum; }
    }
}
