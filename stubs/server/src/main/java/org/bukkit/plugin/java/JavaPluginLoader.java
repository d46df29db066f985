// Stand-in for the server API: loads a plug-in from a jar or classes folder by its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    /** Reads plugin.yml from the jar or folder itself, never through a class loader. */
    public static PluginDescriptionFile getDescription(File file) {
        try {
            // Bukkit's loader reads only jar files; a classes folder holding plugin.yml works only
            // in this stub.
            if (file.isDirectory()) {
                try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                    return new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
                }
            }
            try (JarFile jar = new JarFile(file)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalArgumentException(file + " has no plugin.yml");
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
                }
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid plugin.yml in " + file, e);
        }
    }

    /** Makes the plug-in's class loader (parent first: the stand-in's own) and its main class instance. */
    public static JavaPlugin load(Server server, File file, PluginDescriptionFile description) {
        try {
            // Unlike Bukkit's plugin class loader, this one does not search other loaded plug-ins
            // for classes, only its own path and the parent.
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
            JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, description, file);
            return plugin;
        } catch (Exception | LinkageError e) {
            throw new IllegalArgumentException("Cannot load " + description.getFullName() + " from " + file, e);
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
