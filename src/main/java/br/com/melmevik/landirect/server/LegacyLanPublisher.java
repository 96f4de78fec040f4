/*
 * Opens the running integrated server to other players on a chosen port, applying the stored LAN
 * settings first. publish checks preconditions, sets server options and player-list limits, binds
 * the endpoint, and marks the server public through reflection. It then starts the LAN discovery
 * broadcast, saves the settings, works out a share address and records the session in LanSession.
 * Steps before the bind abort with a failure code, while steps after it only log warnings because
 * the port is already open. cleanupBeforeStop stops the discovery thread and clears the public
 * flag before shutdown.
 */
package br.com.melmevik.landirect.server;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.coremod.LegacyLoginTransformer;
import br.com.melmevik.landirect.network.LanAddressUtil;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.LegacyReflection;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ThreadLanServerPing;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.text.TextComponentString;

public final class LegacyLanPublisher {
    /**
     * Ports below 1024 are rejected outright by isPortAvailable; 65535 is the highest TCP port.
     */
    private static final int MIN_PORT = 1024;
    private static final int MAX_PORT = 65535;

    private LegacyLanPublisher() {
    }

    /**
     * Returns a failure with a short code such as port_unavailable, or a success with the share
     * address and Radmin status. Checks that change nothing come first, and reflective fields are
     * resolved before any state changes. A failed bind returns before the server is marked public,
     * though settings applied earlier stay in place.
     */
    public static PublishResult publish(IntegratedServer server, WorldLanSettingsStore.Settings settings) {
        if (server == null) {
            return PublishResult.failure("server_missing");
        }
        if (server.func_71344_c()) {
            return PublishResult.failure("already_open");
        }
        // Offline mode together with the UUID fixer is refused unless LegacyLoginTransformer
        // reports its hook applied; online mode, or a disabled fixer, skips this check.
        if (!settings.onlineMode && settings.uuidFixer && !LegacyLoginTransformer.isApplied()) {
            LanDirect.LOGGER.error("Refusing False + UUID: early login hook not installed ({})",
                    LegacyLoginTransformer.diagnostics());
            return PublishResult.failure("uuid_hook_missing");
        }
        // Example: port 80 fails here because it is below MIN_PORT, and so does any port another
        // socket already holds.
        if (!isPortAvailable(settings.port)) {
            return PublishResult.failure("port_unavailable");
        }

        // Each field is looked up under two names while the server is still untouched, so a lookup
        // failure aborts with integrated_server_fields.
        final Field publicField;
        final Field pingField;
        try {
            publicField = LegacyReflection.findField(IntegratedServer.class, "isPublic", "field_71346_p");
            pingField = LegacyReflection.findField(IntegratedServer.class, "lanServerPing", "field_71345_q");
        } catch (Throwable t) {
            LanDirect.LOGGER.error("LAN Direct publish failed while resolving IntegratedServer fields", t);
            return PublishResult.failure("integrated_server_fields");
        }

        try {
            // settings.onlineMode goes both to the server and to the static
            // PlayerProfileCache.func_187320_a, so the two agree.
            server.func_71229_d(settings.onlineMode);
            PlayerProfileCache.func_187320_a(settings.onlineMode);
            server.func_71188_g(settings.pvp);

            // A null MOTD becomes the empty string, and the same text goes to the server and to
            // the status response.
            String appliedMotd = settings.motd == null ? "" : settings.motd;
            server.func_71205_p(appliedMotd);
            applyStatusMotd(server, appliedMotd);
            WorldAdminListManager.bindAndLoad(server);

            PlayerList players = server.func_184103_al();
            // Max players is written by reflection in its own try, so a failure here only logs a
            // warning and the whitelist setting is still applied.
            try {
                Field maxPlayersField = LegacyReflection.findField(PlayerList.class, "maxPlayers", "field_72405_c");
                maxPlayersField.setInt(players, settings.maxPlayers);
            } catch (Throwable t) {
                LanDirect.LOGGER.warn("Could not apply custom max players; continuing with the current value.", t);
            }

            players.func_72371_a(settings.whitelist);
        } catch (Throwable t) {
            LanDirect.LOGGER.error("LAN Direct publish failed while applying server settings", t);
            return PublishResult.failure("server_settings");
        }

        // The UUID fixer is prepared before the bind and switched off again on either bind
        // failure, so it stays enabled only when the endpoint opened.
        LanSession.prepareUuidFixer(!settings.onlineMode && settings.uuidFixer);

        try {
            LanDirect.LOGGER.info("LAN Direct binding integrated server endpoint on port {}", settings.port);
            server.func_147137_ag().func_151265_a(null, settings.port);
        } catch (IOException e) {
            LanSession.prepareUuidFixer(false);
            LanDirect.LOGGER.error("LAN Direct could not bind LAN endpoint on port " + settings.port, e);
            return PublishResult.failure("endpoint");
        } catch (Throwable t) {
            LanSession.prepareUuidFixer(false);
            LanDirect.LOGGER.error("LAN Direct failed while opening the LAN endpoint", t);
            return PublishResult.failure("endpoint_unexpected");
        }

        // From here on the endpoint is open, so failures are logged and publishing continues
        // instead of returning a failure.
        try {
            publicField.setBoolean(server, true);
        } catch (Throwable t) {
            LanDirect.LOGGER.error("LAN endpoint opened but IntegratedServer could not be marked public", t);
        }

        PlayerList players = server.func_184103_al();
        try {
            // func_152604_a receives the configured game type and func_72387_b the commands flag.
            players.func_152604_a(settings.gameType);
            players.func_72387_b(settings.commands);
            // Host permission level: 4 with cheats enabled, 0 otherwise
            if (Minecraft.func_71410_x().field_71439_g != null) {
                Minecraft.func_71410_x().field_71439_g.func_184839_n(settings.commands ? 4 : 0);
            }
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("LAN opened, but game mode/command permissions could not be fully applied.", t);
        }

        try {
            // The discovery thread gets func_71273_Y's value and the port as text. It is stored in
            // the reflected field before it starts, so cleanupBeforeStop can later find and
            // interrupt it.
            ThreadLanServerPing ping = new ThreadLanServerPing(server.func_71273_Y(), Integer.toString(settings.port));
            pingField.set(server, ping);
            ping.start();
        } catch (IOException e) {
            LanDirect.LOGGER.warn("LAN endpoint opened, but LAN discovery broadcast could not start.", e);
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("LAN endpoint opened, but LAN discovery state could not be stored.", t);
        }

        // Settings are saved only after the endpoint opened, because every earlier failure returns
        // before this line.
        WorldLanSettingsStore.save(server, settings);

        RadminNetworkService.RadminStatus status;
        String address;
        try {
            // If status or address detection throws, the status falls back to NOT_DETECTED and the
            // address to localhost plus the port, e.g. localhost:25565 for port 25565.
            status = RadminNetworkService.getStatus();
            address = LanAddressUtil.bestAddress(settings.port, status);
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("LAN opened, but the share address could not be detected; using localhost fallback.", t);
            status = new RadminNetworkService.RadminStatus(RadminNetworkService.State.NOT_DETECTED, null);
            address = "localhost:" + settings.port;
        }

        try {
            LanSession.opened(settings.port, settings.maxPlayers, settings.onlineMode, settings.whitelist,
                    settings.pvp, address, status.getState());
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("LAN opened, but LAN Direct session state could not be updated.", t);
        }

        try {
            // The status MOTD is applied again after the session is recorded, with null again
            // mapped to the empty string, before func_147132_au is called.
            applyStatusMotd(server, settings.motd == null ? "" : settings.motd);
            server.func_147132_au();
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("LAN opened, but server status refresh could not be requested.", t);
        }

        LanDirect.LOGGER.info("LAN Direct opened integrated server on port {} ({})", settings.port, address);
        // Success is returned even when the public flag, permissions, discovery broadcast or
        // session update could not be applied; those cases show up only in the log.
        return PublishResult.success(address, status);
    }

    /**
     * Sets the MOTD on the func_147134_at status response and then calls invalidateJson on it. A
     * null server or status response makes this a no-op, and failures are only logged.
     */
    private static void applyStatusMotd(IntegratedServer server, String motd) {
        if (server == null || server.func_147134_at() == null) return;
        try {
            server.func_147134_at().func_151315_a(new TextComponentString(motd == null ? "" : motd));
            server.func_147134_at().invalidateJson();
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("Could not update the direct-connect MOTD status response.", t);
        }
    }

    /**
     * Tests a port by briefly opening and closing a ServerSocket on it. Returns false outside
     * 1024..65535 or when the bind throws, and the finally block closes the socket whatever the
     * outcome.
     */
    public static boolean isPortAvailable(int port) {
        if (port < MIN_PORT || port > MAX_PORT) return false;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            socket.setReuseAddress(false);
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Interrupts the discovery thread held in the reflected ping field and clears that field, then
     * sets the public flag false. Each step has its own try, so a failure in the first does not
     * skip the second, and failures are logged at debug level only.
     */
    public static void cleanupBeforeStop(IntegratedServer server) {
        if (server == null) return;
        try {
            Field pingField = LegacyReflection.findField(IntegratedServer.class, "lanServerPing", "field_71345_q");
            Object value = pingField.get(server);
            // A null or non-Thread value is left as it is.
            if (value instanceof Thread) {
                ((Thread) value).interrupt();
                pingField.set(server, null);
            }
        } catch (Throwable t) {
            LanDirect.LOGGER.debug("LAN Direct could not pre-stop the LAN discovery thread; vanilla cleanup will handle it.", t);
        }
        try {
            Field publicField = LegacyReflection.findField(IntegratedServer.class, "isPublic", "field_71346_p");
            publicField.setBoolean(server, false);
        } catch (Throwable t) {
            LanDirect.LOGGER.debug("LAN Direct could not clear the public flag during shutdown.", t);
        }
    }

    /**
     * Either a success with address and radminStatus set and error null, or a failure with only
     * error set; the private constructor limits callers to these two factories.
     */
    public static final class PublishResult {
        public final boolean success;
        public final String error;
        public final String address;
        public final RadminNetworkService.RadminStatus radminStatus;

        private PublishResult(boolean success, String error, String address, RadminNetworkService.RadminStatus status) {
            this.success = success;
            this.error = error;
            this.address = address;
            this.radminStatus = status;
        }

        public static PublishResult success(String address, RadminNetworkService.RadminStatus status) {
            return new PublishResult(true, null, address, status);
        }

        public static PublishResult failure(String error) {
            return new PublishResult(false, error, null, null);
        }
    }
}
