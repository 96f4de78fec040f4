// Stand-in for Minecraft's IntegratedServer: the singleplayer server inside the client, whose
// owner is the host, opened to LAN by publishServer on a real local port.
package net.minecraft.client.server;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;

public class IntegratedServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("IntegratedServer");

    private int publishedPort = -1;

    public IntegratedServer(Path gameDir, Path worldDir, GameProfile host, MinecraftSessionService sessionService) {
        super(worldDir, sessionService);
        setSingleplayerProfile(host);
        initServer(new PlayerList(this, gameDir.toFile(), 8),
                new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext()));
    }

    @Override
    public boolean publishServer(MultiplayerScope scope, boolean allowCommands, int port) {
        try {
            getConnection().startTcpServerListener(null, port);
        } catch (IOException exception) {
            LOGGER.warn("Could not open port {}: {}", port, exception.getMessage());
            return false;
        }
        // Vanilla also starts announcing the world on the LAN at this point; this stub only opens
        // the port, so nothing broadcasts it.
        LOGGER.info("Started serving on {}", port);
        publishedPort = port;
        getPlayerList().setAllowCommandsForAllPlayers(allowCommands);
        return true;
    }

    @Override
    public boolean isPublished() {
        return publishedPort > -1;
    }

    @Override
    public int getPort() {
        return publishedPort;
    }

    @Override
    public LevelBasedPermissionSet operatorUserPermissions() {
        return LevelBasedPermissionSet.GAMEMASTER;
    }

    @Override
    public int getMaxPlayers() {
        return super.getMaxPlayers();
    }

    @Override
    public void stopServer() {
        super.stopServer();
    }
}
