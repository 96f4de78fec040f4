// Stand-in for Minecraft's Language: the translations of one locale, read from the
// assets/<namespace>/lang/<locale>.json files of the game and the loaded mods, over en_us.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.fml.loading.ModLoader;

public final class Language {
    public static final String DEFAULT = "en_us";
    private static final Map<String, Language> LOADED = new ConcurrentHashMap<>();
    private static volatile String selected = DEFAULT;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return forLocale(selected);
    }

    public static Language forLocale(String locale) {
        String code = locale == null ? DEFAULT : locale.toLowerCase(Locale.ROOT);
        return LOADED.computeIfAbsent(code, Language::load);
    }

    private static Language load(String code) {
        Map<String, String> entries = new HashMap<>();
        if (!code.equals(DEFAULT)) {
            entries.putAll(forLocale(DEFAULT).entries);
        }
        List<String> namespaces = new java.util.ArrayList<>(List.of("minecraft"));
        ModLoader.mods().forEach(mod -> namespaces.add(mod.modId()));
        for (String namespace : namespaces) {
            String path = "assets/" + namespace + "/lang/" + code + ".json";
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    continue;
                }
                JsonObject object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    // Vanilla rewrites %d and %f placeholders to %s while loading; here values
                    // stay as written, so such placeholders appear as typed.
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Could not read " + path, exception);
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
