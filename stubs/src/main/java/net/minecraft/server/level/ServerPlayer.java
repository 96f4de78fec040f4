// Stand-in for Minecraft's ServerPlayer: a player in the world: identity, position, game mode,
// client settings, and the messages sent to them (shown in the host's chat, or printed as
// "[to NAME] ..." for a guest, in the guest's language).
package net.minecraft.server.level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.GameType;

public class ServerPlayer {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayer");

    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final GameProfile gameProfile;
    private ServerLevel level;
    private double x;
    private double y = 64.0;
    private double z;
    private float yRot;
    private float xRot;
    private GameType gameMode = GameType.SURVIVAL;
    private ClientInformation clientInformation;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        this.server = server;
        this.level = level;
        this.gameProfile = gameProfile;
        this.clientInformation = clientInformation;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public NameAndId nameAndId() {
        return new NameAndId(gameProfile);
    }

    public UUID getUUID() {
        return gameProfile.id();
    }

    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    /**
     * Returns a plain copy of the name; Minecraft's display name also carries team formatting and
     * hover and click info.
     */
    public Component getDisplayName() {
        return getName().copy();
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Only stores the new position and level and logs the move; Minecraft's teleportTo also moves
     * the player between levels and informs the client.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        LOGGER.info("{} moved to {} {} {} in {}", getScoreboardName(), x, y, z, level.dimension());
    }

    public GameType gameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /** The language this player's client shows text in. */
    public Language language() {
        return Language.forLocale(clientInformation.language());
    }

    public String getIpAddress() {
        return connection.getConnection().getLoggableAddress();
    }

    /**
     * Empty here; Minecraft's ServerPlayer.tick advances the player's state every server tick.
     */
    public void tick() {
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * Shows the message in the local client or prints it; Minecraft's sendSystemMessage sends a
     * packet to the player's client.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection.getConnection().isMemoryConnection()) {
            Minecraft.getInstance().receiveSystemMessage(message, overlay);
        } else {
            System.out.println("[to " + getScoreboardName() + "] " + message.getString(language()));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(nameAndId()),
                getScoreboardName(), getDisplayName());
    }
}
