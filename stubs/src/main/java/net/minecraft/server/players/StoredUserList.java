// Stand-in for Minecraft's StoredUserList: a list of players or addresses (ops, whitelist, bans)
// kept in a JSON file, saved on every change.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class StoredUserList<K, V extends StoredUserEntry<K>> {
    private static final Logger LOGGER = LoggerFactory.getLogger("StoredUserList");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File file;
    private final Map<String, V> map = new LinkedHashMap<>();

    protected StoredUserList(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void add(V entry) {
        map.put(getKeyForUser(entry.getUser()), entry);
        trySave();
    }

    public V get(K user) {
        // Expired entries are never pruned in this stub, unlike Minecraft, whose get first removes
        // expired entries before the lookup.
        return map.get(getKeyForUser(user));
    }

    public boolean remove(K user) {
        boolean removed = map.remove(getKeyForUser(user)) != null;
        trySave();
        return removed;
    }

    public String[] getUserList() {
        return map.keySet().toArray(new String[0]);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    protected String getKeyForUser(K user) {
        return user.toString();
    }

    protected boolean contains(K user) {
        return map.containsKey(getKeyForUser(user));
    }

    public Collection<V> getEntries() {
        return map.values();
    }

    protected abstract V createEntry(JsonObject json);

    private void trySave() {
        try {
            save();
        } catch (IOException exception) {
            LOGGER.warn("Could not save the list to {}", file, exception);
        }
    }

    public void save() throws IOException {
        JsonArray array = new JsonArray();
        for (V entry : map.values()) {
            JsonObject json = new JsonObject();
            entry.serialize(json);
            array.add(json);
        }
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(array, writer);
        }
    }

    public void load() throws IOException {
        map.clear();
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement element : new ArrayList<>(JsonParser.parseReader(reader).getAsJsonArray().asList())) {
                V entry = createEntry(element.getAsJsonObject());
                map.put(getKeyForUser(entry.getUser()), entry);
            }
        }
    }
}
