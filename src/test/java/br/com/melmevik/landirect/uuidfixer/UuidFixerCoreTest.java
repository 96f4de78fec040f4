/*
 * Checks UuidFixerCore against a small HTTP profile service run inside the test on a loopback
 * port, whose address reaches the core through the PROFILE_SERVICE_PROPERTY system property. The
 * service answers from the accounts map, or with the status in failWith when that is non-zero;
 * each test fills these before calling defaults().resolveForLogin or preview with a temporary
 * world folder. The assertions cover name validation, which source a UUID comes from, that only a
 * successful login resolution writes the pins file, and when UuidLoginDecision lets a player in.
 */
package br.com.melmevik.landirect.uuidfixer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class UuidFixerCoreTest {
    @TempDir
    Path world;

    /** The profile service: name to UUID, and a status to answer instead. */
    private final Map<String, UUID> accounts = new ConcurrentHashMap<>();
    /**
     * Non-zero makes every request answer with this status; volatile because the service handles
     * requests on its own thread while the test thread sets it.
     */
    private volatile int failWith;
    private HttpServer service;

    @BeforeEach
    void startService() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the property
        // is set.
        service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/users/profiles/minecraft/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
            UUID id = accounts.get(name);
            // No account and no failure answers 204 with no body (length -1), which the core takes
            // as a name without an account, as the Zed test shows.
            if (failWith != 0 || id == null) {
                exchange.sendResponseHeaders(failWith != 0 ? failWith : 204, -1);
            } else {
                // Profile JSON with the UUID as 32 hex digits without dashes, the form the core
                // has to parse back.
                byte[] body = ("{\"id\":\"" + id.toString().replace("-", "") + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        service.start();
        System.setProperty(UuidFixerCore.PROFILE_SERVICE_PROPERTY, "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @AfterEach
    void stopService() {
        service.stop(0);
        // Clearing the property keeps a stopped service's address from reaching later tests.
        System.clearProperty(UuidFixerCore.PROFILE_SERVICE_PROPERTY);
    }

    @Test
    void namesHaveOneToSixteenLettersDigitsOrUnderscores() {
        assertDoesNotThrow(() -> UuidFixerCore.validateName("a"));
        assertDoesNotThrow(() -> UuidFixerCore.validateName("Player_123456789"));
        // Rejected: null, empty, 17 characters, a hyphen, a space and a non-ASCII letter.
        for (String bad : new String[] {null, "", "Player_1234567890", "a-b", "Bob Ann", "Jos\u00e9"}) {
            assertThrows(IllegalArgumentException.class, () -> UuidFixerCore.validateName(bad), String.valueOf(bad));
        }
    }

    @Test
    void aLoginPinsTheAccountUuidSoTheNameKeepsIt() {
        UUID first = UUID.randomUUID();
        accounts.put("Bob", first);
        UuidFixerCore.Resolution resolved = UuidFixerCore.defaults().resolveForLogin(world, "Bob").join();
        assertEquals(new UuidFixerCore.Resolution("Bob", first, UuidFixerCore.Source.ACCOUNT), resolved);

        // The account now has another UUID and the service fails, yet the UUID pinned at the first
        // login is returned with source PINNED.
        accounts.put("Bob", UUID.randomUUID());
        failWith = 500;
        assertEquals(new UuidFixerCore.Resolution("Bob", first, UuidFixerCore.Source.PINNED),
                UuidFixerCore.defaults().resolveForLogin(world, "Bob").join());
    }

    @Test
    void aNameWithNoAccountGetsTheOfflineUuid() {
        UuidFixerCore.Resolution resolved = UuidFixerCore.defaults().resolveForLogin(world, "Zed").join();

        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Zed".getBytes(StandardCharsets.UTF_8)), resolved.candidateUuid());
        assertEquals(UuidFixerCore.Source.OFFLINE, resolved.source());
    }

    @Test
    void aPreviewPinsNothing() {
        accounts.put("Bob", UUID.randomUUID());

        assertEquals(UuidFixerCore.Source.ACCOUNT, UuidFixerCore.defaults().preview(world, "Bob").join().source());
        // preview reports the account but leaves no pins file behind.
        assertFalse(Files.exists(world.resolve("landirect-uuid-pins.json")));
    }

    @Test
    void aFailedLookupResolvesNothing() {
        failWith = 503;
        assertThrows(CompletionException.class, () -> UuidFixerCore.defaults().resolveForLogin(world, "Bob").join());

        // With the service stopped the connection itself fails; both failures surface as
        // CompletionException from join and pin nothing.
        service.stop(0);
        assertThrows(CompletionException.class, () -> UuidFixerCore.defaults().resolveForLogin(world, "Bob").join());
        assertFalse(Files.exists(world.resolve("landirect-uuid-pins.json")));
    }

    @Test
    void onlyACompleteResolutionLetsThePlayerIn() {
        UUID id = UUID.randomUUID();
        // Entry needs a non-null resolution whose name, UUID and source are all set.
        assertTrue(UuidLoginDecision.canEnter(new UuidFixerCore.Resolution("Bob", id, UuidFixerCore.Source.PINNED)));
        assertFalse(UuidLoginDecision.canEnter(null));
        assertFalse(UuidLoginDecision.canEnter(new UuidFixerCore.Resolution("Bob", null, UuidFixerCore.Source.ACCOUNT)));
        assertFalse(UuidLoginDecision.canEnter(new UuidFixerCore.Resolution(null, id, UuidFixerCore.Source.ACCOUNT)));
        assertFalse(UuidLoginDecision.canEnter(new UuidFixerCore.Resolution("Bob", id, null)));
    }
}
