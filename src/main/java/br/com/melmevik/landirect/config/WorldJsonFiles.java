package br.com.melmevik.landirect.config;

import br.com.melmevik.landirect.LanDirect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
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
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP = new TypeToken<LinkedHashMap<String, String>>() { }.getType();

    private WorldJsonFiles() {
    }

    /**
     * Null when the file is missing, empty or unreadable.
     */
    static <T> T read(MinecraftServer server, String name, Type type) {
        try {
            return parse(server, name, type);
        } catch (IOException | RuntimeException exception) {
            LanDirect.LOGGER.warn("Could not read {}", WorldLanSettingsStore.worldRoot(server).resolve(name), exception);
            return null;
        }
    }

    /**
     * A missing or unreadable file gives an empty map.
     */
    static Map<String, String> readMap(MinecraftServer server, String name) {
        Map<String, String> map = read(server, name, MAP);
        return map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * The map to change and write back: empty when the file is missing, null when it cannot be
     * read, so that the change is not written over what it holds.
     */
    static Map<String, String> readMapToChange(MinecraftServer server, String name) {
        try {
            Map<String, String> map = parse(server, name, MAP);
            return map == null ? new LinkedHashMap<>() : map;
        } catch (IOException | RuntimeException exception) {
            LanDirect.LOGGER.warn("Could not read {}; it is left unchanged", WorldLanSettingsStore.worldRoot(server).resolve(name), exception);
            return null;
        }
    }

    private static <T> T parse(MinecraftServer server, String name, Type type) throws IOException {
        Path file = WorldLanSettingsStore.worldRoot(server).resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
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
