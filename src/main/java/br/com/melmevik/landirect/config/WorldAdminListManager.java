package br.com.melmevik.landirect.config;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.mixin.accessor.StoredUserListAccessor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.StoredUserList;

/**
 * Gives each LAN world its own operators, whitelist and bans: the server's lists are pointed at
 * files in the world folder and loaded from them.
 */
public final class WorldAdminListManager {
    private WorldAdminListManager() {
    }

    private record WorldList(StoredUserList<?, ?> list, String file) {
    }

    private static List<WorldList> lists(PlayerList players) {
        return List.of(
                new WorldList(players.getOps(), "ops.json"),
                new WorldList(players.getWhiteList(), "whitelist.json"),
                new WorldList(players.getBans(), "banned-players.json"),
                new WorldList(players.getIpBans(), "banned-ips.json"));
    }

    /**
     * A list whose file is missing starts empty; one that cannot be read is logged and left empty.
     */
    public static void bindAndLoad(MinecraftServer server) {
        Path root = WorldLanSettingsStore.worldRoot(server);
        for (WorldList entry : lists(server.getPlayerList())) {
            ((StoredUserListAccessor) entry.list()).landirect$setFile(root.resolve(entry.file()).toFile());
            try {
                entry.list().load();
            } catch (IOException | RuntimeException exception) {
                LanDirect.LOGGER.warn("Could not load {} of world {}", entry.file(), root, exception);
            }
        }
    }

    public static void save(MinecraftServer server) {
        if (server.getPlayerList() == null) {
            return;
        }
        for (WorldList entry : lists(server.getPlayerList())) {
            try {
                entry.list().save();
            } catch (IOException exception) {
                LanDirect.LOGGER.warn("Could not save {}", entry.file(), exception);
            }
        }
    }
}
