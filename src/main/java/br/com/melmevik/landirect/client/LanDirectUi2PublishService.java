/*
 * Applies a confirmed LAN setup to the running integrated server and publishes it. The steps are
 * validate, check the port, save the settings and read them back, apply them to the server, then
 * publish. If publishing fails, the earlier saved settings are restored, or cleared if there were
 * none. On success, a daemon thread works out a shareable host:port address and hands the chat
 * messages back to the client thread with client.execute. Each failure shows a translated chat
 * message and returns false.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.bridge.IntegratedServerMaxPlayersAccess;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

/** Aplica uma configuração confirmada pela listener UI2 e abre o mundo em LAN. */
public final class LanDirectUi2PublishService {
    private LanDirectUi2PublishService() { }

    /**
     * onlineIndex selects the authentication choice. 0 means online mode, 2 means offline with the
     * UUID fixer, and 1 means offline without it.
     */
    public record Options(int port, int maxPlayers, String motd, int onlineIndex,
                          boolean whitelist, boolean pvp, GameType gameMode,
                          boolean commands, boolean forceGameMode) {
        public boolean onlineMode() { return onlineIndex == 0; }
        public boolean uuidFixer() { return onlineIndex == 2; }
        /**
         * Ports below 1024 are rejected. Player count must be 1..100, the MOTD must be non-blank
         * and at most 100 characters, and the game mode must be set.
         */
        public boolean valid() {
            return port >= 1024 && port <= 65535
                    && maxPlayers >= 1 && maxPlayers <= 100
                    && motd != null && !motd.isBlank() && motd.length() <= 100
                    && onlineIndex >= 0 && onlineIndex <= 2 && gameMode != null;
        }
    }

    public static boolean publish(final Minecraft client, final Options options) {
        if (client == null || options == null || !options.valid()) return false;
        final IntegratedServer server = client.getSingleplayerServer();
        // An already published server gets the same message as a missing one, so a world is never
        // published twice.
        if (server == null || server.isPublished()) {
            showMessage(client, Component.translatable("landirect.error.server_missing"));
            return false;
        }
        if (!HttpUtil.isPortAvailable(options.port())) {
            showMessage(client, Component.translatable("landirect.error.port.unavailable"));
            return false;
        }

        // Kept so that a failed publish can restore the exact earlier state.
        final Optional<WorldLanSettingsStore.Settings> previous = WorldLanSettingsStore.load(server);
        final WorldLanSettingsStore.Settings requested = new WorldLanSettingsStore.Settings(
                options.port(), options.motd(), options.maxPlayers(), options.onlineMode(),
                options.pvp(), options.whitelist(), false, false,
                options.gameMode().getName(), options.commands(), options.forceGameMode(),
                options.uuidFixer() && !options.onlineMode());

        WorldLanSettingsStore.save(server, requested);
        // Saving is confirmed by reading the settings back, but only port, online mode and the
        // UUID fixer flag are compared. If the read fails, the method stops before anything
        // changes on the server.
        boolean persisted = WorldLanSettingsStore.load(server)
                .map(current -> current.port() == requested.port()
                        && Objects.equals(current.onlineMode(), requested.onlineMode())
                        && Objects.equals(current.uuidFixer(), requested.uuidFixer()))
                .orElse(false);
        if (!persisted) {
            showMessage(client, Component.translatable("landirect.uuid.error"));
            return false;
        }

        // Server settings are applied before publishServer, so the LAN session starts with them
        // already in place.
        server.setUsesAuthentication(options.onlineMode());
        server.getGameRules().set(GameRules.PVP, options.pvp(), server);
        server.setMotd(options.motd());
        // Binds and loads the world's admin lists before the whitelist flag is set.
        WorldAdminListManager.bindAndLoad(server);
        server.setUsingWhitelist(options.whitelist());
        ((IntegratedServerMaxPlayersAccess) server).landirect$setMaxPlayers(options.maxPlayers());
        server.setWorldGameType(options.gameMode());
        server.setForceGameMode(options.forceGameMode());

        // The options' commands flag is passed to publishServer.
        boolean published = server.publishServer(MinecraftServer.MultiplayerScope.LAN, options.commands(), options.port());
        if (!published) {
            // Rolls back only the stored settings. The server properties set above stay as they
            // are.
            if (previous.isPresent()) WorldLanSettingsStore.save(server, previous.get());
            else WorldLanSettingsStore.clear(server);
            showMessage(client, Component.translatable("landirect.error.publish"));
            return false;
        }

        // The MOTD is set again after publishing, and the server status is invalidated.
        server.setWorldAllowCommands(true);
        server.setMotd(options.motd());
        server.invalidateStatus();

        final int publishedPort = options.port();
        showMessage(client, Component.translatable("landirect.message.opened"));
        // Closes the current screen once publishing succeeds.
        client.gui.setScreen(null);
        // The Radmin and local-address lookups run off the client thread. The thread is a daemon,
        // so it does not keep the game process alive.
        final Thread worker = new Thread(() -> prepareShareAddress(client, publishedPort),
                "LAN Direct - Network");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    /**
     * The host is chosen in order: the Radmin address when its status is open and has an address,
     * then a local IPv4 address, then localhost. Example: port 25565 with no Radmin and no local
     * IPv4 gives "localhost:25565".
     */
    private static void prepareShareAddress(final Minecraft client, final int publishedPort) {
        try {
            RadminNetworkService.RadminStatus status = RadminNetworkService.getStatus();
            Optional<String> host = status.isOpen() && status.address() != null
                    ? Optional.of(status.address().ip())
                    : LanAddressUtil.findLocalIpv4();
            String address = host.map(ip -> ip + ":" + publishedPort)
                    .orElse("localhost:" + publishedPort);
            // Chat and the copy state are updated on the client thread. The green button copies
            // the full address on click.
            client.execute(() -> {
                CopyFeedbackState.setCurrentAddress(address);
                MutableComponent copy = Component.translatable("landirect.message.copy_button")
                        .withStyle(style -> style
                                .withColor(ChatFormatting.GREEN)
                                .withClickEvent(new ClickEvent.CopyToClipboard(address))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.translatable("landirect.message.copy_hover"))));
                showMessage(client, Component.translatable("landirect.message.address").append(copy));
                if (!status.isOpen()) {
                    showMessage(client, Component.translatable("landirect.message.radmin.closed"));
                }
            });
        } catch (Exception exception) {
            LanDirect.LOGGER.warn("UI2 could not prepare LAN address after publishing port {}",
                    publishedPort, exception);
            client.execute(() -> showMessage(client,
                    Component.translatable("landirect.message.address")
                            .append(Component.literal("localhost:" + publishedPort))));
        }
    }

    /**
     * Skips the message quietly when there is no client or GUI to show it in.
     */
    private static void showMessage(final Minecraft client, final Component message) {
        if (client != null && client.gui != null) {
            client.gui.hud.getChat().addClientSystemMessage(message);
        }
    }
}
