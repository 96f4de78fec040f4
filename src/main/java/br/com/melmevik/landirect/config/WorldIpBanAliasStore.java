package br.com.melmevik.landirect.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;

/**
 * Per-world map of player name to the IP banned through that name, so /unban-ip can take the name.
 * Kept as JSON in the world folder.
 */
public final class WorldIpBanAliasStore {
    private static final String FILE = "landirect-ip-ban-aliases.json";

    private WorldIpBanAliasStore() {
    }

    public static synchronized void remember(MinecraftServer server, String name, String ip) {
        if (name == null || name.isBlank() || ip == null || ip.isBlank()) {
            return;
        }
        Map<String, String> aliases = WorldJsonFiles.readMapToChange(server, FILE);
        if (aliases == null) {
            return;
        }
        aliases.keySet().removeIf(name::equalsIgnoreCase);
        aliases.put(name, ip);
        WorldJsonFiles.write(server, FILE, aliases);
    }

    /**
     * The IP a name was banned through, ignoring case; empty for anything else.
     */
    public static synchronized Optional<String> resolve(MinecraftServer server, String token) {
        if (token == null) {
            return Optional.empty();
        }
        return WorldJsonFiles.readMap(server, FILE).entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(token))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * Drops the alias typed and every alias that pointed at the unbanned IP.
     */
    public static synchronized void forget(MinecraftServer server, String token, String ip) {
        Map<String, String> aliases = WorldJsonFiles.readMap(server, FILE);
        boolean changed = aliases.entrySet().removeIf(entry -> entry.getKey().equalsIgnoreCase(token) || entry.getValue().equals(ip));
        if (changed) {
            WorldJsonFiles.write(server, FILE, aliases);
        }
    }

    /**
     * The aliases whose IP is still banned.
     */
    public static synchronized Map<String, String> activeAliases(MinecraftServer server) {
        Map<String, String> active = new LinkedHashMap<>(WorldJsonFiles.readMap(server, FILE));
        active.values().removeIf(ip -> !server.getPlayerList().getIpBans().isBanned(ip));
        return active;
    }

}
