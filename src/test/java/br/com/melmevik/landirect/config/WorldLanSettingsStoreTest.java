/*
 * Checks the per-world LAN settings file that WorldLanSettingsStore saves, loads and clears for an
 * IntegratedServer whose world sits in a temporary directory. Settings go in as a twelve-field
 * record and come back as an Optional that is empty when no file exists. Fields an older file
 * lacks load as null, updatePvp changes only the pvp field of settings that already exist, and
 * isUuidFixerActive depends on both the saved settings and the server's own authentication flag.
 */
package br.com.melmevik.landirect.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.server.IntegratedServer;

class WorldLanSettingsStoreTest {
    @TempDir
    Path gameDir;

    private IntegratedServer server;

    @BeforeEach
    void world() {
        server = new IntegratedServer(gameDir, gameDir.resolve("saves/world"), new GameProfile(null, "Host"), name -> null);
    }

    /**
     * Every field but online mode and the UUID fixer is fixed, so two calls with the same
     * arguments build equal records and load can be compared with equals; either argument may be
     * null.
     */
    private static WorldLanSettingsStore.Settings settings(Boolean onlineMode, Boolean uuidFixer) {
        return new WorldLanSettingsStore.Settings(25570, "Friends", 5, onlineMode, false, true, false, false,
                "creative", true, true, uuidFixer);
    }

    @Test
    void settingsComeBackAsSavedUntilCleared() {
        assertEquals(Optional.empty(), WorldLanSettingsStore.load(server));

        WorldLanSettingsStore.save(server, settings(false, true));
        assertEquals(Optional.of(settings(false, true)), WorldLanSettingsStore.load(server));

        WorldLanSettingsStore.clear(server);
        assertEquals(Optional.empty(), WorldLanSettingsStore.load(server));
    }

    @Test
    void optionsMissingFromAnOlderFileAreNull() throws Exception {
        Files.createDirectories(WorldLanSettingsStore.worldRoot(server));
        // Only port, motd and maxPlayers, the shape of an older save, written under the same world
        // root and file name the store reads.
        Files.writeString(WorldLanSettingsStore.worldRoot(server).resolve("landirect-lan-settings.json"), "{\"port\": 25566, \"motd\": \"Old\", \"maxPlayers\": 3}");

        WorldLanSettingsStore.Settings old = WorldLanSettingsStore.load(server).orElseThrow();
        assertEquals(25566, old.port());
        assertNull(old.onlineMode());
        assertNull(old.gameMode());
    }

    @Test
    void pvpIsUpdatedOnlyInAWorldThatHasSettings() {
        // With nothing saved, updatePvp must not create a file, so load stays empty.
        WorldLanSettingsStore.updatePvp(server, true);
        assertEquals(Optional.empty(), WorldLanSettingsStore.load(server));

        WorldLanSettingsStore.save(server, settings(true, false));
        WorldLanSettingsStore.updatePvp(server, true);
        assertEquals(true, WorldLanSettingsStore.load(server).orElseThrow().pvp());
        // The motd check shows the pvp update kept the other saved fields.
        assertEquals("Friends", WorldLanSettingsStore.load(server).orElseThrow().motd());
    }

    @Test
    void theUuidFixerIsActiveOnlyOfflineWithTheFixerOn() {
        // Active needs all three of onlineMode false, uuidFixer true and a server that does not
        // authenticate; each step below changes one condition, and only the last meets all three.
        assertFalse(WorldLanSettingsStore.isUuidFixerActive(server));
        WorldLanSettingsStore.save(server, settings(true, true));
        assertFalse(WorldLanSettingsStore.isUuidFixerActive(server));
        WorldLanSettingsStore.save(server, settings(false, null));
        assertFalse(WorldLanSettingsStore.isUuidFixerActive(server));
        WorldLanSettingsStore.save(server, settings(false, true));
        assertFalse(WorldLanSettingsStore.isUuidFixerActive(server));
        // Until here the server authenticates, which keeps the fixer off even with matching
        // settings.
        server.setUsesAuthentication(false);
        assertTrue(WorldLanSettingsStore.isUuidFixerActive(server));
    }
}
