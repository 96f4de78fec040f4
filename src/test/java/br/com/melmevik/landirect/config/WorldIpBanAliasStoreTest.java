/*
 * Checks the per-world store that maps player names to IP addresses, driven through an
 * IntegratedServer whose world sits in a JUnit temporary directory. Each test remembers names,
 * bans IPs through the server's IP ban list, then reads the store back through resolve and
 * activeAliases. Together the tests show that only names whose IP is still banned count as active,
 * and that an unreadable file is left as it is.
 */
package br.com.melmevik.landirect.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.players.IpBanListEntry;

class WorldIpBanAliasStoreTest {
    @TempDir
    Path gameDir;

    private IntegratedServer server;

    @BeforeEach
    void world() {
        // A fresh server over a fresh temp directory for each test, so no aliases or bans carry
        // over; the world folder is saves/world under it.
        server = new IntegratedServer(gameDir, gameDir.resolve("saves/world"), new GameProfile(null, "Host"), name -> null);
    }

    private void ban(String ip) {
        server.getPlayerList().getIpBans().add(new IpBanListEntry(ip, null, "Host", null, null));
    }

    @Test
    void aNameResolvesToItsIpIgnoringCaseAndIsRememberedOnce() {
        WorldIpBanAliasStore.remember(server, "Bob", "192.0.2.1");
        // The same name in another case replaces the earlier entry rather than adding a second
        // one, and the key keeps the later spelling, BOB, as the map assertion shows.
        WorldIpBanAliasStore.remember(server, "BOB", "192.0.2.2");

        WorldIpBanAliasStore.remember(server, " ", "192.0.2.3");
        ban("192.0.2.2");
        ban("192.0.2.3");

        assertEquals(Optional.of("192.0.2.2"), WorldIpBanAliasStore.resolve(server, "bob"));
        assertEquals(Optional.empty(), WorldIpBanAliasStore.resolve(server, "192.0.2.2"));
        assertEquals(Map.of("BOB", "192.0.2.2"), WorldIpBanAliasStore.activeAliases(server));
    }

    @Test
    void forgettingTheIpDropsEveryNameThatPointedAtIt() {
        ban("192.0.2.1");
        ban("192.0.2.9");
        WorldIpBanAliasStore.remember(server, "Bob", "192.0.2.1");
        WorldIpBanAliasStore.remember(server, "Robert", "192.0.2.1");
        WorldIpBanAliasStore.remember(server, "Ann", "192.0.2.9");

        WorldIpBanAliasStore.forget(server, "192.0.2.1", "192.0.2.1");

        assertEquals(Map.of("Ann", "192.0.2.9"), WorldIpBanAliasStore.activeAliases(server));
    }

    @Test
    void onlyAliasesOfStillBannedIpsAreActive() {
        ban("192.0.2.1");
        WorldIpBanAliasStore.remember(server, "Bob", "192.0.2.1");
        WorldIpBanAliasStore.remember(server, "Ann", "192.0.2.9");

        assertEquals(Map.of("Bob", "192.0.2.1"), WorldIpBanAliasStore.activeAliases(server));
    }

    @Test
    void anUnreadableFileIsNotWrittenOver() throws Exception {
        Path file = WorldLanSettingsStore.worldRoot(server).resolve("landirect-ip-ban-aliases.json");
        Files.createDirectories(file.getParent());
        // Truncated JSON: remember must not replace it with a file holding only Bob.
        Files.writeString(file, "{\"Carl\": \"203.0.113.9\",");

        WorldIpBanAliasStore.remember(server, "Bob", "192.0.2.1");

        assertEquals("{\"Carl\": \"203.0.113.9\",", Files.readString(file));
    }
}
