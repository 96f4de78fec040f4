// Stand-in for Minecraft's ServerLoginPacketListenerImpl: one joining player's login. Hello
// names the profile (checked with the session service in online mode); each server tick then
// checks bans, whitelist and room and places the player, or disconnects them.
package net.minecraft.server.network;

import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.UUIDUtil;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public class ServerLoginPacketListenerImpl {
    private enum State { HELLO, VERIFYING, ACCEPTED, DISCONNECTED }

    final MinecraftServer server;
    final Connection connection;
    private final ClientInformation clientInformation;
    private final CompletableFuture<ServerPlayer> result = new CompletableFuture<>();
    private GameProfile authenticatedProfile;
    private String requestedUsername;
    private State state = State.HELLO;

    public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection, ClientInformation clientInformation) {
        this.server = server;
        this.connection = connection;
        this.clientInformation = clientInformation;
    }

    /** Completes with the placed player, or with null when the login was refused. */
    public CompletableFuture<ServerPlayer> result() {
        return result;
    }

    public boolean isDone() {
        return result.isDone();
    }

    public void handleHello(String name) {
        requestedUsername = name;
        if (server.usesAuthentication()) {
            // Asks the session service at once, during hello, unlike Minecraft, which first does
            // the encryption handshake and checks on another thread.
            GameProfile profile = server.getSessionService().hasJoinedServer(name);
            if (profile == null) {
                disconnect(Component.translatable("multiplayer.disconnect.unverified_username"));
                return;
            }
            authenticatedProfile = profile;
        } else {
            authenticatedProfile = UUIDUtil.createOfflineProfile(name);
        }
        state = State.VERIFYING;
    }

    public void tick() {
        if (state == State.VERIFYING) {
            verifyLoginAndFinishConnectionSetup(authenticatedProfile);
        }
    }

    private void verifyLoginAndFinishConnectionSetup(GameProfile profile) {
        Component refusal = server.getPlayerList().canPlayerLogin(connection.getRemoteAddress(), new NameAndId(profile));
        if (refusal != null) {
            disconnect(refusal);
            return;
        }
        state = State.ACCEPTED;
        // Places the player straight from login; in Minecraft the player is only placed after the
        // configuration phase.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, clientInformation);
        server.getPlayerList().placeNewPlayer(connection, player, new CommonListenerCookie(profile, 0, clientInformation, false));
        result.complete(player);
    }

    public void disconnect(Component reason) {
        state = State.DISCONNECTED;
        System.out.println("[refused " + requestedUsername + "] " + reason.getString(Language.forLocale(clientInformation.language())));
        result.complete(null);
    }
}
