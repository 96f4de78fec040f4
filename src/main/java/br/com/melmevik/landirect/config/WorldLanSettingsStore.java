package br.com.melmevik.landirect.config;

import br.com.melmevik.landirect.LanDirect;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The LAN settings chosen for one world, kept as JSON in the world folder so the next opening of
 * the screen starts from them.
 */
public final class WorldLanSettingsStore {
    private static final String FILE = "landirect-lan-settings.json";

    private WorldLanSettingsStore() {
    }

    /**
     * The Boolean fields and gameMode may be null in a file written by an older version; callers
     * keep their own default for those.
     */
    public record Settings(int port, String motd, int maxPlayers, Boolean onlineMode, Boolean pvp, Boolean whitelist,
                           Boolean upnp, Boolean getPublicIp, String gameMode, Boolean commands,
                           Boolean forceGameMode, Boolean uuidFixer) {
    }

    public static Path worldRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT);
    }

    /**
     * Empty when the world has no settings yet or the file cannot be read.
     */
    public static synchronized Optional<Settings> load(MinecraftServer server) {
        return Optional.ofNullable(WorldJsonFiles.read(server, FILE, Settings.class));
    }

    /**
     * A failed write is logged; callers that must know reload the settings to check.
     */
    public static synchronized void save(MinecraftServer server, Settings settings) {
        WorldJsonFiles.write(server, FILE, settings);
    }

    public static synchronized void clear(MinecraftServer server) {
        try {
            Files.deleteIfExists(worldRoot(server).resolve(FILE));
        } catch (IOException exception) {
            LanDirect.LOGGER.warn("Could not remove the LAN settings of {}", worldRoot(server), exception);
        }
    }

    /**
     * Only a world that already has settings is updated.
     */
    public static synchronized void updatePvp(MinecraftServer server, boolean pvp) {
        load(server).ifPresent(s -> save(server, new Settings(s.port(), s.motd(), s.maxPlayers(), s.onlineMode(), pvp,
                s.whitelist(), s.upnp(), s.getPublicIp(), s.gameMode(), s.commands(), s.forceGameMode(), s.uuidFixer())));
    }

    /**
     * The fixer works only in offline mode: the stored settings must say so, and the server must
     * be running without authentication.
     */
    public static boolean isUuidFixerActive(MinecraftServer server) {
        return !server.usesAuthentication() && load(server)
                .map(settings -> Boolean.FALSE.equals(settings.onlineMode()) && Boolean.TRUE.equals(settings.uuidFixer()))
                .orElse(false);
    }
}
