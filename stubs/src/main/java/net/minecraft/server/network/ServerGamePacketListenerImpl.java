// Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's side of the
// connection: client settings, chat commands, and being disconnected.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientInformationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() {
        return connection;
    }

    public void handleClientInformation(ServerboundClientInformationPacket packet) {
        player.updateOptions(packet.information());
    }

    public void handleChatCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Prints the reason and drops the player from the list; Minecraft's disconnect sends the
     * reason to the client and closes the connection.
     */
    public void disconnect(Component reason) {
        System.out.println("[kick " + player.getScoreboardName() + "] " + reason.getString(player.language()));
        onDisconnect();
    }

    public void onDisconnect() {
        server.getPlayerList().remove(player);
    }
}
