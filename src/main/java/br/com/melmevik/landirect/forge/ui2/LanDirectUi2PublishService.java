/*
 * Publishes the running integrated server to LAN from the screen's chosen options, then posts a
 * shareable address in chat. publish checks the options and the port before touching the server,
 * applies the settings, publishes, stores them per world and starts a daemon thread. That thread
 * picks an IP and hands all chat output back to the client thread with client.execute. Failures
 * after option validation post a translated chat message and return false.
 */
package br.com.melmevik.landirect.forge.ui2;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.mixin.accessor.PlayerListAccessor;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

/** Publish flow used by the Forge UI 2.0 screen. */
public final class LanDirectUi2PublishService {
    private LanDirectUi2PublishService() {}

    /**
     * onlineIndex selects one of three modes: 0 is online mode, 2 is offline with the UUID fixer
     * flag, and 1 is offline without it.
     */
    public record Options(
            int port,
            int maxPlayers,
            String motd,
            int onlineIndex,
            boolean whitelist,
            boolean pvp,
            GameType gameMode,
            boolean commands
    ) {
        public boolean onlineMode() {
            return onlineIndex == 0;
        }

        public boolean uuidFixer() {
            return onlineIndex == 2;
        }

        /**
         * Example: port 25565, 8 players and motd "My world" pass; port 80, 0 players, a blank
         * motd or one of 101 characters each fail.
         */
        public boolean valid() {
            return port >= 1024
                    && port <= 65535
                    && maxPlayers >= 1
                    && maxPlayers <= 100
                    && motd != null
                    && !motd.isBlank()
                    && motd.length() <= 100
                    && onlineIndex >= 0
                    && onlineIndex <= 2
                    && gameMode != null;
        }
    }

    /** Applies live settings, publishes the local server, saves the world config, and closes the screen. */
    public static boolean publish(Minecraft client, Options options) {
        // Invalid options return false without any chat message.
        if (client == null || options == null || !options.valid()) return false;
        IntegratedServer server = client.m_91092_();
        if (server == null || server.m_6992_()) {
            showMessage(client, Component.m_237115_("landirect.error.server_missing"));
            return false;
        }

        // Both checks run before any setting is applied, so an early return leaves the server as
        // it was.
        if (!HttpUtil.m_257796_(options.port())) {
            showMessage(client, Component.m_237115_("landirect.error.port.unavailable"));
            return false;
        }

        server.m_129985_(options.onlineMode());
        server.m_129997_(options.pvp());
        server.m_129989_(options.motd());
        WorldAdminListManager.bindAndLoad(server);
        server.m_6846_().m_6628_(options.whitelist());
        ((PlayerListAccessor) server.m_6846_()).landirect$setMaxPlayers(options.maxPlayers());

        boolean published = server.m_7386_(
                options.gameMode(),
                options.commands(),
                options.port()
        );
        // Nothing is written to the world config on this path.
        if (!published) {
            showMessage(client, Component.m_237115_("landirect.error.publish"));
            return false;
        }

        // Reapply the chosen MOTD once the server is published.
        server.m_129989_(options.motd());
        server.m_129929_();
        // The UUID fixer flag is stored as true only when onlineIndex is 2.
        WorldLanSettingsStore.save(server, new WorldLanSettingsStore.Settings(
                options.port(),
                options.motd(),
                options.maxPlayers(),
                options.onlineMode(),
                options.uuidFixer() && !options.onlineMode(),
                options.pvp(),
                options.whitelist(),
                false,
                false,
                options.gameMode().m_46405_(),
                options.commands()
        ));

        int publishedPort = options.port();
        showMessage(client, Component.m_237115_("landirect.message.opened"));
        client.m_91152_(null);

        // The address lookup runs off the calling thread, and as a daemon it does not keep the JVM
        // alive on exit.
        Thread networkThread = new Thread(
                () -> prepareShareAddress(client, publishedPort),
                "LAN Direct - Network"
        );
        networkThread.setDaemon(true);
        networkThread.start();
        return true;
    }

    /**
     * Uses the RadminNetworkService address when its status is open and carries one, otherwise the
     * result of LanAddressUtil.findLocalIpv4, otherwise localhost. For example, with no IP found
     * and port 25565, the shared text is localhost:25565.
     */
    private static void prepareShareAddress(Minecraft client, int publishedPort) {
        try {
            RadminNetworkService.RadminStatus status = RadminNetworkService.getStatus();
            Optional<String> selectedIp = status.isOpen() && status.address() != null
                    ? Optional.of(status.address().ip())
                    : LanAddressUtil.findLocalIpv4();
            String address = selectedIp
                    .map(ip -> ip + ":" + publishedPort)
                    .orElse("localhost:" + publishedPort);

            // This method runs on the network thread, so chat output and the shared address update
            // are queued onto the client thread.
            client.execute(() -> {
                CopyFeedbackState.setCurrentAddress(address);
                MutableComponent copyButton = Component.m_237115_("landirect.message.copy_button")
                        .m_130938_(style -> style
                                .m_131140_(ChatFormatting.GREEN)
                                .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, address))
                                .m_131144_(new HoverEvent(
                                        HoverEvent.Action.f_130831_,
                                        Component.m_237115_("landirect.message.copy_hover")
                                )));
                showMessage(client, Component.m_237115_("landirect.message.address")
                        .m_7220_(copyButton));
                // The closed notice follows the address line whenever the status is not open, even
                // when a local IPv4 was found.
                if (!status.isOpen()) {
                    showMessage(client, Component.m_237115_("landirect.message.radmin.closed"));
                }
            });
        } catch (Exception exception) {
            // Any failure, including one in the status check, falls back to plain localhost text
            // with no copy button, and CopyFeedbackState is not updated.
            LanDirect.LOGGER.warn(
                    "UI2 could not prepare LAN address after publishing port {}",
                    publishedPort,
                    exception
            );
            client.execute(() -> showMessage(client,
                    Component.m_237115_("landirect.message.address")
                            .m_7220_(Component.m_237113_("localhost:" + publishedPort))));
        }
    }

    /**
     * Does nothing when the client or its f_91065_ field is null, so callers need not check first.
     */
    private static void showMessage(Minecraft client, Component message) {
        if (client != null && client.f_91065_ != null) {
            client.f_91065_.m_93076_().m_93785_(message);
        }
    }
}
