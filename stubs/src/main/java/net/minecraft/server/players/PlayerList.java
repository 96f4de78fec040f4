// Stand-in for Minecraft's PlayerList: the joined players, the login checks (bans, whitelist,
// player limit), operators, and the stored lists, kept in the game folder.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final UserBanList bans;
    private final IpBanList ipBans;
    private final ServerOpList ops;
    private final UserWhiteList whitelist;
    protected final int maxPlayers;
    private boolean allowCommandsForAllPlayers;

    public PlayerList(MinecraftServer server, File directory, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
        this.bans = new UserBanList(new File(directory, "banned-players.json"));
        this.ipBans = new IpBanList(new File(directory, "banned-ips.json"));
        this.ops = new ServerOpList(new File(directory, "ops.json"));
        this.whitelist = new UserWhiteList(new File(directory, "whitelist.json"));
        try {
            bans.load();
            ipBans.load();
            ops.load();
            whitelist.load();
        } catch (IOException exception) {
            LOGGER.warn("Could not load the player lists", exception);
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Only attaches the connection, sets the game mode and records the player; Minecraft's
     * placeNewPlayer also loads saved player data and sends the world to the client.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        GameType forced = server.getForcedGameType();
        player.setGameMode(forced != null ? forced : server.getDefaultGameType());
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        System.out.println("[joined " + player.getScoreboardName() + " " + player.getUUID() + "]");
        LOGGER.info("{}[{}] logged in", player.getScoreboardName(), connection.getLoggableAddress());
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    /**
     * Only forgets the player and logs; Minecraft also saves the player's data and takes them out
     * of their level.
     */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        playersByUUID.remove(player.getUUID());
        LOGGER.info("{} lost connection", player.getScoreboardName());
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            remove(player);
        }
    }

    /** Why the profile may not join, or null when it may. */
    public Component canPlayerLogin(SocketAddress address, NameAndId user) {
        if (bans.isBanned(user)) {
            // The refusal gives only the reason, unlike Minecraft, which adds the expiry date for
            // a timed ban.
            return Component.translatable("multiplayer.disconnect.banned.reason", bans.get(user).getReasonMessage());
        }
        if (!isWhiteListed(user)) {
            return Component.translatable("multiplayer.disconnect.not_whitelisted");
        }
        if (ipBans.isBanned(address)) {
            return Component.translatable("multiplayer.disconnect.banned_ip.reason", ipBans.get(address).getReasonMessage());
        }
        if (players.size() >= server.getMaxPlayers() && !ops.canBypassPlayerLimit(user)) {
            return Component.translatable("multiplayer.disconnect.server_full");
        }
        return null;
    }

    public boolean isWhiteListed(NameAndId user) {
        return !server.isUsingWhitelist() || ops.contains(user) || whitelist.contains(user);
    }

    public String[] getWhiteListNames() {
        return whitelist.getUserList();
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(ServerPlayer::getScoreboardName).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[System] {}", message.getString());
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void op(NameAndId user) {
        // Does not resend the player's permission level, unlike Minecraft's op and deop, so an
        // online player's commands stay as they were.
        ops.add(new ServerOpListEntry(user, server.operatorUserPermissions(), ops.canBypassPlayerLimit(user)));
    }

    public void deop(NameAndId user) {
        ops.remove(user);
    }

    public boolean isOp(NameAndId user) {
        return ops.contains(user) || server.isSingleplayerOwner(user) && server.isCommandsAllowed()
                || allowCommandsForAllPlayers;
    }

    public void setAllowCommandsForAllPlayers(boolean allow) {
        this.allowCommandsForAllPlayers = allow;
    }

    public boolean isAllowCommandsForAllPlayers() {
        return allowCommandsForAllPlayers;
    }

    public UserBanList getBans() {
        return bans;
    }

    public IpBanList getIpBans() {
        return ipBans;
    }

    public ServerOpList getOps() {
        return ops;
    }

    public UserWhiteList getWhiteList() {
        return whitelist;
    }
}
