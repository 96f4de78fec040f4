package br.com.melmevik.landirect.config;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * The game mode of each guest of a LAN world, by UUID, kept as JSON in the world folder. The
 * cache holds the last mode seen or saved for each connected guest, so a change is saved once.
 */
public final class PlayerStateStore {
    private static final String FILE = "landirect-player-states.json";
    private static final Map<UUID, GameType> KNOWN = new ConcurrentHashMap<>();

    private PlayerStateStore() {
    }

    public static synchronized boolean hasSavedGameMode(MinecraftServer server, UUID playerId) {
        return WorldJsonFiles.readMap(server, FILE).containsKey(playerId.toString());
    }

    /**
     * Null when nothing, or no known game mode, is saved for the player.
     */
    public static synchronized GameType loadGameMode(MinecraftServer server, UUID playerId) {
        String saved = WorldJsonFiles.readMap(server, FILE).get(playerId.toString());
        return saved == null ? null : GameType.byName(saved, null);
    }

    /**
     * Notes the player's current mode as already saved.
     */
    public static void remember(MinecraftServer server, ServerPlayer player) {
        KNOWN.put(player.getUUID(), player.gameMode());
    }

    public static synchronized void saveGameMode(MinecraftServer server, ServerPlayer player) {
        Map<String, String> states = WorldJsonFiles.readMapToChange(server, FILE);
        if (states == null) {
            return;
        }
        states.put(player.getUUID().toString(), player.gameMode().getName());
        WorldJsonFiles.write(server, FILE, states);
        KNOWN.put(player.getUUID(), player.gameMode());
    }

    public static void saveIfChanged(MinecraftServer server, ServerPlayer player) {
        if (KNOWN.get(player.getUUID()) != player.gameMode()) {
            saveGameMode(server, player);
        }
    }

    /**
     * Saves every connected player but the host. A world that forces its game mode saves nothing:
     * there a guest's mode is the world's, and the mode remembered before stays.
     */
    public static void saveConnectedGuests(MinecraftServer server) {
        if (server.getPlayerList() == null || server.forceGameMode()) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!server.isSingleplayerOwner(player.nameAndId())) {
                saveGameMode(server, player);
            }
        }
    }

    public static void clearCache() {
        KNOWN.clear();
    }

}
