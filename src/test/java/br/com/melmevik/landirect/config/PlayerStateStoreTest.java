/*
 * Checks the per-world store of guests' game modes, a JSON file named landirect-player-states.json
 * keyed by player UUID and kept under the world root that WorldLanSettingsStore gives. Each test
 * builds a fresh IntegratedServer on a temporary directory and clears the store's cache first, so
 * no saved state carries over between tests. saveIfChanged writes only when the mode differs from
 * the one last remembered or saved, and a file that cannot be read is left as it is.
 */
package br.com.melmevik.landirect.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

class PlayerStateStoreTest {
    @TempDir
    Path gameDir;

    private IntegratedServer server;
    private ServerPlayer guest;

    @BeforeEach
    void world() {
        PlayerStateStore.clearCache();
        // The last constructor argument is a name lookup that returns null for every name.
        server = new IntegratedServer(gameDir, gameDir.resolve("saves/world"), new GameProfile(UUID.randomUUID(), "Host"), name -> null);
        guest = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Bob"), ClientInformation.createDefault());
    }

    private Path file() {
        return WorldLanSettingsStore.worldRoot(server).resolve("landirect-player-states.json");
    }

    @Test
    void aSavedGameModeComesBackForThatPlayerOnly() {
        guest.setGameMode(GameType.SPECTATOR);
        PlayerStateStore.saveGameMode(server, guest);

        assertTrue(PlayerStateStore.hasSavedGameMode(server, guest.getUUID()));
        assertEquals(GameType.SPECTATOR, PlayerStateStore.loadGameMode(server, guest.getUUID()));
        assertFalse(PlayerStateStore.hasSavedGameMode(server, UUID.randomUUID()));
        assertNull(PlayerStateStore.loadGameMode(server, UUID.randomUUID()));
    }

    @Test
    void onlyAChangeSinceTheLastSaveOrJoinIsWritten() throws Exception {
        PlayerStateStore.remember(server, guest);
        // remember records Bob's current mode, so saving with no change creates no file.
        PlayerStateStore.saveIfChanged(server, guest);
        assertFalse(Files.exists(file()));

        guest.setGameMode(GameType.CREATIVE);
        PlayerStateStore.saveIfChanged(server, guest);
        assertEquals(GameType.CREATIVE, PlayerStateStore.loadGameMode(server, guest.getUUID()));

        // Deleting the file does not make the store write again: the mode still matches the last
        // save, so the file stays absent.
        Files.delete(file());
        PlayerStateStore.saveIfChanged(server, guest);
        assertFalse(Files.exists(file()));
    }

    @Test
    void aGameModeTheStoreDoesNotKnowReadsAsNone() throws Exception {
        Files.createDirectories(file().getParent());
        // The entry exists but holds a mode name the store does not map, so it counts as saved yet
        // loads as null.
        Files.writeString(file(), "{\"" + guest.getUUID() + "\": \"hardcore\"}");

        assertTrue(PlayerStateStore.hasSavedGameMode(server, guest.getUUID()));
        assertNull(PlayerStateStore.loadGameMode(server, guest.getUUID()));
    }

    @Test
    void anUnreadableFileIsNotWrittenOver() throws Exception {
        Files.createDirectories(file().getParent());
        // The JSON is cut off after a trailing comma; saving must leave these exact contents in
        // place instead of replacing them.
        Files.writeString(file(), "{\"" + guest.getUUID() + "\": \"creative\",");

        PlayerStateStore.saveGameMode(server, guest);

        assertEquals("{\"" + guest.getUUID() + "\": \"creative\",", Files.readString(file()));
    }
}
