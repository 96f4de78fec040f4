/*
 * Persists IP-to-reason pairs in a properties file in the world's root folder, rewriting the whole
 * file on each remember or forget. Read and write errors are swallowed, so callers never see an
 * exception from it.
 */
package br.com.melmevik.landirect.config;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.server.IntegratedServer;

public final class WorldIpBanStore {
    private static final String FILE = "landirect-ip-bans.properties";
    private WorldIpBanStore() {}

    public static synchronized void remember(IntegratedServer server, String ip, String reason) {
        // A null or blank IP is ignored here; forget checks only for null.
        if (server == null || ip == null || ip.trim().isEmpty()) return;
        Properties p = load(server);
        if (p == null) return;
        // Properties cannot store a null value, so a missing reason is replaced with fixed text.
        p.setProperty(ip, reason == null ? "Banned by LAN Direct" : reason);
        save(server, p);
    }

    public static synchronized void forget(IntegratedServer server, String ip) {
        if (server == null || ip == null) return;
        Properties p = load(server);
        if (p == null) return;
        p.remove(ip);
        save(server, p);
    }

    public static synchronized Map<String, String> all(IntegratedServer server) {
        Map<String, String> out = new LinkedHashMap<>();
        Properties p = load(server);
        if (p == null) return out;
        // The map is empty when the server is null or the file is missing or unreadable.
        for (String ip : p.stringPropertyNames()) out.put(ip, p.getProperty(ip));
        return out;
    }

    /**
     * A missing file yields an empty set; an unreadable one yields null, so that nothing is saved
     * over it.
     */
    private static Properties load(IntegratedServer server) {
        Properties p = new Properties();
        Path f = path(server);
        if (f == null || !Files.isRegularFile(f)) return p;
        try (InputStream in = Files.newInputStream(f)) {
            p.load(in);
        } catch (Exception ignored) { return null; }
        return p;
    }

    private static void save(IntegratedServer server, Properties p) {
        Path f = path(server);
        if (f == null) return;
        try {
            // Any failure here or while writing drops the change silently.
            Files.createDirectories(f.getParent());
            try (OutputStream out = Files.newOutputStream(f)) {
                p.store(out, "LAN Direct 1.16.5 per-world IP bans");
            }
        } catch (Exception ignored) {}
    }

    private static Path path(IntegratedServer server) {
        if (server == null) return null;
        // Any error while resolving the world root gives a null path, which load treats as no file
        // and save treats as nothing to do.
        try { return WorldLanSettingsStore.worldRoot(server).resolve(FILE); } catch (Throwable ignored) { return null; }
    }
}
