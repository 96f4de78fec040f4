/*
 * Checks a set of LAN options and applies them to the server from method_1576. It publishes that
 * server on the chosen port, saves the settings for the world, then works out an address to share
 * on a daemon thread. Every step before that thread that fails returns false, and all but the
 * validity check also post a chat message. The background thread posts its result back through
 * client.execute, so chat and CopyFeedbackState are only touched on the client thread.
 */
package br.com.melmevik.landirect.fabric.ui2;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.mixin.accessor.PlayerListAccessor;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;

import java.util.Optional;

import net.minecraft.class_1132;
import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_3521;
import net.minecraft.class_5250;

public final class LanDirectUi2PublishService {
    /**
     * onlineIndex selects one of three modes: 0 is online mode, 2 is offline with the UUID fixer,
     * and 1 is offline without it.
     */
    public record Options(int port, int maxPlayers, String motd, int onlineIndex, boolean whitelist,
                          boolean pvp, class_1934 gameMode, boolean commands) {
        public boolean onlineMode() {
            return onlineIndex == 0;
        }

        public boolean uuidFixer() {
            return onlineIndex == 2;
        }

        /**
         * Ranges the form must meet: port 1024 to 65535, 1 to 100 players, a non-blank MOTD of at
         * most 100 characters, onlineIndex 0 to 2, and a game mode; for example, port 80 or an
         * empty MOTD makes this false.
         */
        public boolean valid() {
            return port >= 1024 && port <= 65535
                    && maxPlayers >= 1 && maxPlayers <= 100
                    && motd != null && !motd.isBlank() && motd.length() <= 100
                    && onlineIndex >= 0 && onlineIndex <= 2
                    && gameMode != null;
        }
    }

    private LanDirectUi2PublishService() {}

    /**
     * Invalid or null options return false without any message, so callers are expected to show
     * their own validation feedback.
     */
    public static boolean publish(class_310 client, Options options) {
        if (client == null || options == null || !options.valid()) {
            return false;
        }

        class_1132 server = client.method_1576();
        if (server == null || server.method_3860()) {
            showMessage(client, class_2561.method_43471("landirect.error.server_missing"));
            return false;
        }

        if (!class_3521.method_46872(options.port())) {
            showMessage(client, class_2561.method_43471("landirect.error.port.unavailable"));
            return false;
        }

        server.method_3864(options.onlineMode());
        server.method_3815(options.pvp());
        server.method_3834(options.motd());
        // The admin lists are bound to this server before the whitelist flag is set on
        // method_3760.
        WorldAdminListManager.bindAndLoad(server);
        server.method_3760().method_14557(options.whitelist());
        ((PlayerListAccessor) server.method_3760()).landirect$setMaxPlayers(options.maxPlayers());

        boolean published = server.method_3763(
                options.gameMode(),
                options.commands(),
                options.port());
        if (!published) {
            showMessage(client, class_2561.method_43471("landirect.error.publish"));
            return false;
        }

        server.method_3834(options.motd());
        server.method_3856();
        // The UUID fixer is saved only when online mode is off, so index 2 stores it as true while
        // 0 and 1 store false.
        WorldLanSettingsStore.save(server, new WorldLanSettingsStore.Settings(
                options.port(), options.motd(), options.maxPlayers(), options.onlineMode(),
                options.uuidFixer() && !options.onlineMode(), options.pvp(), options.whitelist(),
                false, false, options.gameMode().method_8381(), options.commands()));

        int publishedPort = options.port();
        showMessage(client, class_2561.method_43471("landirect.message.opened"));
        client.method_1507(null);
        // Resolving the share address may block, so it runs off the client thread.
        Thread networkThread = new Thread(
                () -> prepareShareAddress(client, publishedPort), "LAN Direct - Network");
        networkThread.setDaemon(true);
        networkThread.start();
        return true;
    }

    private static void prepareShareAddress(class_310 client, int publishedPort) {
        try {
            RadminNetworkService.RadminStatus status = RadminNetworkService.getStatus();
            Optional<String> selectedIp = status.isOpen() && status.address() != null
                    ? Optional.of(status.address().ip())
                    : LanAddressUtil.findLocalIpv4();
            String address = selectedIp
                    .map(ip -> ip + ":" + publishedPort)
                    .orElse("localhost:" + publishedPort);
            client.execute(() -> {
                CopyFeedbackState.setCurrentAddress(address);
                // The copy button is coloured with field_1060, carries the address in its click
                // event and shows the copy hint on hover.
                class_5250 copyButton = class_2561.method_43471("landirect.message.copy_button")
                        .method_27694(style -> style.method_10977(class_124.field_1060)
                                .method_10958(new class_2558(class_2558.class_2559.field_21462, address))
                                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                        class_2561.method_43471("landirect.message.copy_hover"))));
                showMessage(client, class_2561.method_43471("landirect.message.address")
                        .method_10852(copyButton));
                // The closed-Radmin notice is still added when a local IPv4 was found instead.
                if (!status.isOpen()) {
                    showMessage(client, class_2561.method_43471("landirect.message.radmin.closed"));
                }
            });
        } catch (Exception exception) {
            // On any failure, the fallback only prints plain localhost text: there is no copy
            // button and CopyFeedbackState is left unchanged.
            LanDirect.LOGGER.warn("UI2 could not prepare LAN address after publishing port {}",
                    publishedPort, exception);
            client.execute(() -> showMessage(client, class_2561.method_43471("landirect.message.address")
                    .method_10852(class_2561.method_43470("localhost:" + publishedPort))));
        }
    }

    /**
     * Messages are dropped silently when there is no client or field_1705 is null.
     */
    private static void showMessage(class_310 client, class_2561 message) {
        if (client != null && client.field_1705 != null) {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
