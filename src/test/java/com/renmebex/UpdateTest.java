package com.renmebex;

import com.sun.net.httpserver.HttpExchange;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.ModrinthStandIn;

/** /cs update, /cs update check and the start's self-update against the Modrinth stand-in on 127.0.0.1. */
class UpdateTest extends PluginTestBase {
    static final String URL = "renmebex.modrinth.url";
    private static final String CLOSED = System.getProperty(URL);
    private ModrinthStandIn standIn;

    /** Starts the stand-in on a free port over root (publishing a wrong hash if asked) and points the plug-in at it. */
    static ModrinthStandIn modrinth(File root, boolean wrongHash) throws IOException {
        return modrinth(!wrongHash ? new ModrinthStandIn(root, 0) : new ModrinthStandIn(root, 0) {
            @Override
            protected String sha512(File file) {
                return "00".repeat(64);
            }
        });
    }

    /** As modrinth, but each jar's connection drops after the response headers, before the body. */
    static ModrinthStandIn dropping(File root) throws IOException {
        return modrinth(new ModrinthStandIn(root, 0) {
            @Override
            protected void file(HttpExchange exchange) throws IOException {
                // A length of 0 makes the JDK server send a chunked body; throwing right after
                // leaves the client with a 200 whose body never completes.
                exchange.sendResponseHeaders(200, 0);
                throw new IOException("connection dropped");
            }
        });
    }

    private static ModrinthStandIn modrinth(ModrinthStandIn standIn) {
        standIn.start();
        System.setProperty(URL, standIn.getBaseUrl());
        return standIn;
    }

    /** Publishes the bytes as root/project/name, newer than anything published before. */
    static void publish(File root, String project, String name, byte[] bytes) throws IOException {
        File file = new File(root, project + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // The time is now plus one second per file in the folder, the new file included: the first
        // jar gets now + 1000 ms and a third gets now + 3000 ms, so each new name is newer than
        // all earlier ones. Re-publishing an existing name does not grow the count.
        file.setLastModified(System.currentTimeMillis() + 1000L * file.getParentFile().list().length);
    }

    /** Stops the stand-in and gives the property back its former value. */
    static void restore(ModrinthStandIn standIn) {
        if (standIn != null) {
            standIn.stop();
        }
        if (CLOSED == null) {
            System.clearProperty(URL);
        } else {
            System.setProperty(URL, CLOSED);
        }
    }

    /** Ticks the server until done (async work, then its scheduled callback), for up to 5 s. */
    static void await(Server server, BooleanSupplier done) throws InterruptedException {
        // done is checked before every tick, and the loop sleeps 10 ms between ticks, giving async
        // work time to finish and its scheduled callback a tick to run; 5 s allows roughly 500
        // ticks.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            server.tick(1);
        }
        // Checked once more after the loop, so a deadline reached without done fails the test.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** A RenmeBex jar in miniature: the plug-in's plugin.yml. */
    private static byte[] renmeBexJar() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            // Reads plugin.yml from the build output, so the resources must have been built before
            // the test runs.
            jar.write(Files.readAllBytes(new File("target/classes/plugin.yml").toPath()));
        }
        return bytes.toByteArray();
    }

    @AfterEach
    void stopModrinth() {
        restore(standIn);
    }

    @Test
    void updateCheckReportsANewerVersionThenLatest() throws Exception {
        File root = new File(folder, "modrinth");
        standIn = modrinth(root, false);
        List<String> console = Bukkit.getConsoleSender().getMessages();
        publish(root, "bqBp9WRo", "RenmeBex-1.0.1.jar", renmeBexJar());
        console("cs update check");
        await(server, () -> console.contains("§aA new version is available: 1.0.1"));
        // Published later, 1.0.0 is now the newest file, so the second check must report the
        // running version as latest.
        publish(root, "bqBp9WRo", "RenmeBex-1.0.0.jar", renmeBexJar());
        console("cs update check");
        await(server, () -> console.contains("§aYou are running the latest version of RenmeBex!"));
    }

    @Test
    void updateDownloadsAVerifiedJarAndRefusesAWrongHashOrADroppedTransfer() throws Exception {
        File root = new File(folder, "modrinth");
        // Named as the running jar: the only name the server's update folder replaces.
        File jar = new File(server.getUpdateFolderFile(), plugin.getPluginFile().getName());
        byte[] published = renmeBexJar();
        publish(root, "bqBp9WRo", "RenmeBex-1.0.1.jar", published);
        // First a wrong hash, then a dropped transfer: both must report failure and leave nothing
        // in the update folder.
        for (boolean drop : new boolean[]{false, true}) {
            standIn = drop ? dropping(root) : modrinth(root, true);
            // Cleared so the await matches this round's message, not the previous round's.
            steve.getMessages().clear();
            run(steve, "/cs update");
            await(server, () -> steve.getMessages().contains("§cFailed to download the update. Check the console for details."));
            assertFalse(jar.exists());
            standIn.stop();
        }

        standIn = modrinth(root, false);
        run(steve, "/cs update");
        await(server, () -> steve.getMessages().contains("§aRenmeBex Update Complete. Restart The Server!😎"));
        // The installed jar must equal the published bytes exactly.
        assertArrayEquals(published, Files.readAllBytes(jar.toPath()));
    }

    @Test
    void startDownloadsANewerRenmeBexAndSkipsAnOlderOne() throws Exception {
        File root = new File(folder, "modrinth");
        PluginManager plugins = server.getPluginManager();
        File jar = new File(server.getUpdateFolderFile(), plugin.getPluginFile().getName());
        standIn = modrinth(root, false);
        publish(root, "bqBp9WRo", "RenmeBex-0.9.0.jar", renmeBexJar());
        plugins.disablePlugin(plugin);
        plugins.enablePlugin(plugin);
        // Checked without awaiting: 0.9.0 is the only published version and is older, so enabling
        // must not write the jar.
        assertFalse(jar.exists());

        byte[] published = renmeBexJar();
        publish(root, "bqBp9WRo", "RenmeBex-1.0.1.jar", published);
        standIn.stop();
        standIn = dropping(root);
        plugins.disablePlugin(plugin);
        plugins.enablePlugin(plugin);
        assertFalse(jar.exists());
        standIn.stop();
        standIn = modrinth(root, false);
        // Cleared so the await below sees only the messages from this enable.
        steve.getMessages().clear();
        plugins.disablePlugin(plugin);
        plugins.enablePlugin(plugin);
        // Read straight after enablePlugin, so the start's download must be complete by the time
        // enable returns.
        assertArrayEquals(published, Files.readAllBytes(jar.toPath()));
        // Admins hear of it: the self-update's broadcast and the background check's notice.
        await(server, () -> steve.getMessages().contains("§a[RenmeBex] §fA new version (§a1.0.1§f) has been downloaded and will be installed on next restart!")
                && steve.getMessages().contains("§fLatest version: §a1.0.1"));
    }
}
