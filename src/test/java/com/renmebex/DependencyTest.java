/*
 * Starts the plugin without FaithBreak and checks that it stays enabled but answers each command
 * with a missing-dependency notice, and that the install command fetches FaithBreak from a local
 * Modrinth server built with UpdateTest's helpers. Each serving test publishes the built
 * FaithBreak.jar under project Jghhg4Vq with a right or wrong hash. Results arrive after the
 * command returns, so tests wait on the final chat line with UpdateTest.await.
 */
package com.renmebex;

import com.renmebex.dependency.DependencyManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.ModrinthStandIn;

/** The start without FaithBreak: disabled mode, its notice and the FaithBreak install from the Modrinth stand-in. */
class DependencyTest extends PluginTestBase {
    private static final String INSTALL = "/aswords dependency install FaithBreak";
    private ModrinthStandIn standIn;

    @Override
    protected boolean withFaithBreak() {
        return false;
    }

    @AfterEach
    void stopModrinth() {
        // Runs for every test, including the one that never serves anything and leaves standIn
        // null.
        UpdateTest.restore(standIn);
    }

    /** Serves the built FaithBreak stand-in as FaithBreak-1.0, the published hash right or wrong. */
    private void serveFaithBreak(boolean wrongHash) throws Exception {
        File root = new File(folder, "modrinth");
        // The jar path is relative to the working directory; it is published under the file name
        // FaithBreak-1.0.jar.
        UpdateTest.publish(root, "Jghhg4Vq", "FaithBreak-1.0.jar", Files.readAllBytes(new File("stubs/faithbreak/target/FaithBreak.jar").toPath()));
        standIn = UpdateTest.modrinth(root, wrongHash);
    }

    @Test
    void startWithoutFaithBreakAnswersEveryCommandWithTheNotice() {
        assertTrue(plugin.isEnabled());
        assertNull(server.getPluginManager().getPlugin("FaithBreak"));
        // Three command aliases, each with messages cleared first, so every one must produce the
        // notice on its own.
        for (String line : new String[]{"/aswords", "/cs help", "/cswords give Steve all"}) {
            steve.getMessages().clear();
            run(steve, line);
            assertTrue(steve.getMessages().contains("§c  AstralSwords - Missing Dependency"));
            assertTrue(steve.getMessages().contains("  [Click to Install] §7or type: §a" + INSTALL));
        }
        // The give never ran, so slot 0 stays empty.
        assertNull(steve.getInventory().getItem(0));
        console("cs reload");
        // The console gets the command as plain text with a §a prefix instead of a clickable line.
        assertTrue(Bukkit.getConsoleSender().getMessages().contains("§a  " + INSTALL));
    }

    @Test
    void operatorInstallsFaithBreakAndOthersAreRefused() throws Exception {
        serveFaithBreak(false);
        // bob is refused before any download starts.
        run(bob, INSTALL);
        assertEquals("§cYou don't have permission to install dependencies!", last(bob));
        run(steve, INSTALL);
        assertTrue(steve.getMessages().contains("§eInstalling FaithBreak from Modrinth..."));
        UpdateTest.await(server, () -> "§aFaithBreak was downloaded and loaded.".equals(last(steve)));
        assertTrue(server.getPluginManager().getPlugin("FaithBreak").isEnabled());
        assertTrue(new File(server.getPluginsFolder(), "FaithBreak-1.0.jar").isFile());
    }

    @Test
    void wrongPublishedHashOrADroppedTransferDeletesTheJarAndLoadsNothing() throws Exception {
        serveFaithBreak(true);
        // Two rounds, a wrong hash and then a dropped connection, each ending with no loaded
        // plugin and no jar left behind.
        for (int i = 0; i < 2; i++) {
            steve.getMessages().clear();
            run(steve, INSTALL);
            UpdateTest.await(server, () -> "§cFaithBreak installation failed: see the console.".equals(last(steve)));
            assertNull(server.getPluginManager().getPlugin("FaithBreak"));
            assertFalse(new File(server.getPluginsFolder(), "FaithBreak-1.0.jar").exists());
            // Then once more, the connection dropping before the jar's body.
            standIn.stop();
            standIn = UpdateTest.dropping(new File(folder, "modrinth"));
        }
    }

    @Test
    void aRegisteredVersionIsInstalledRatherThanTheNewest() throws Exception {
        serveFaithBreak(false);
        // A 2.0 jar is published beside 1.0; registering version 1.0 must make the install fetch
        // FaithBreak-1.0.jar, with progress sent to steve's chat.
        UpdateTest.publish(new File(folder, "modrinth"), "Jghhg4Vq", "FaithBreak-2.0.jar", Files.readAllBytes(new File("stubs/faithbreak/target/FaithBreak.jar").toPath()));
        new DependencyManager(plugin).registerDependency("FaithBreak", "Jghhg4Vq", "1.0").installFaithBreak(steve::sendMessage);
        UpdateTest.await(server, () -> "§aFaithBreak was downloaded and loaded.".equals(last(steve)));
        assertTrue(new File(server.getPluginsFolder(), "FaithBreak-1.0.jar").isFile());
    }
}
