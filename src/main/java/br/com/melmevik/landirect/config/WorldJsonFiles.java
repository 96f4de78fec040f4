package br.com.melmevik.landirect.config;

import br.com.melmevik.landirect.LanDirect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * Reads and writes the mod's JSON files in a world folder; failures are logged, not thrown.
 */
final class WorldJsonFiles {
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private WorldJsonFiles() {
    }

    /**
     * A missing or unreadable file gives an empty map.
     */
    static Map<String, String> readMap(MinecraftServer server, String name) {
        Path file = WorldLanSettingsStore.worldRoot(server).resolve(name);
        if (!Files.isRegularFile(file)) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, String> map = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() { }.getType());
            return map == null ? new LinkedHashMap<>() : map;
        } catch (IOException | RuntimeException exception) {
            LanDirect.LOGGER.warn("Could not read {}", file, exception);
            return new LinkedHashMap<>();
        }
    }

    static void write(MinecraftServer server, String name, Object value) {
        Path file = WorldLanSettingsStore.worldRoot(server).resolve(name);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (IOException exception) {
            LanDirect.LOGGER.warn("Could not save {}", file, exception);
        }
    }
}
