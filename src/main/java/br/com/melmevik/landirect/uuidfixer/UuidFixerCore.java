package br.com.melmevik.landirect.uuidfixer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import net.minecraft.core.UUIDUtil;

/**
 * UUID Fixer: in offline mode a joining name gets the UUID of the account that owns it, asked of
 * the profile service by name, or the offline UUID when no account has the name. Each answer is
 * pinned in the world folder, so a name keeps its UUID in that world. A lookup that fails resolves
 * nothing.
 */
public final class UuidFixerCore {
    /** System property naming the profile service; the public one when unset. */
    public static final String PROFILE_SERVICE_PROPERTY = "landirect.uuidfixer.profileService";
    private static final String PUBLIC_PROFILE_SERVICE = "https://api.mojang.com";
    private static final String PINS_FILE = "landirect-uuid-pins.json";
    private static final int TIMEOUT_MILLIS = 8_000;
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Each lookup runs on its own daemon thread, off the server thread. */
    private static final Executor LOOKUPS = task -> {
        Thread thread = new Thread(task, "LAN Direct - UUID lookup");
        thread.setDaemon(true);
        thread.start();
    };

    private final String profileService;

    private UuidFixerCore(String profileService) {
        this.profileService = profileService;
    }

    public enum Source {
        PINNED,
        ACCOUNT,
        OFFLINE
    }

    public record Resolution(String username, UUID candidateUuid, Source source) {
    }

    public static UuidFixerCore defaults() {
        return new UuidFixerCore(System.getProperty(PROFILE_SERVICE_PROPERTY, PUBLIC_PROFILE_SERVICE));
    }

    /**
     * @throws IllegalArgumentException unless the name has 1 to 16 letters, digits or underscores
     */
    public static void validateName(String name) {
        if (name == null || !VALID_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid player name: " + name);
        }
    }

    /**
     * The UUID a joining name gets in this world; a new answer is pinned.
     */
    public CompletableFuture<Resolution> resolveForLogin(Path worldRoot, String name) {
        validateName(name);
        return CompletableFuture.supplyAsync(() -> resolve(worldRoot, name, true), LOOKUPS);
    }

    /**
     * The UUID the name would get, without pinning it.
     */
    public CompletableFuture<Resolution> preview(Path worldRoot, String name) {
        validateName(name);
        return CompletableFuture.supplyAsync(() -> resolve(worldRoot, name, false), LOOKUPS);
    }

    private Resolution resolve(Path worldRoot, String name, boolean pin) {
        String key = name.toLowerCase(Locale.ROOT);
        synchronized (UuidFixerCore.class) {
            String pinned = readPins(worldRoot).get(key);
            if (pinned != null) {
                return new Resolution(name, UUID.fromString(pinned), Source.PINNED);
            }
        }
        Optional<UUID> account = lookupAccount(name);
        Resolution resolution = new Resolution(name, account.orElseGet(() -> UUIDUtil.createOfflinePlayerUUID(name)),
                account.isPresent() ? Source.ACCOUNT : Source.OFFLINE);
        if (pin) {
            synchronized (UuidFixerCore.class) {
                Map<String, String> pins = readPins(worldRoot);
                pins.putIfAbsent(key, resolution.candidateUuid().toString());
                writePins(worldRoot, pins);
                return new Resolution(name, UUID.fromString(pins.get(key)), resolution.source());
            }
        }
        return resolution;
    }

    /**
     * Empty when the service knows no account of that name (204 or 404).
     *
     * @throws IllegalStateException when the service cannot be asked or answers otherwise
     */
    private Optional<UUID> lookupAccount(String name) {
        try {
            URI uri = URI.create(profileService + "/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                int status = connection.getResponseCode();
                if (status == 204 || status == 404) {
                    return Optional.empty();
                }
                if (status != 200) {
                    throw new IllegalStateException("Profile service answered " + status + " for " + name);
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonObject profile = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = profile.get("id").getAsString();
                    return Optional.of(UUID.fromString(id.replaceFirst(
                            "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5")));
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("UUID lookup failed for " + name, exception);
        }
    }

    private static Map<String, String> readPins(Path worldRoot) {
        Path file = worldRoot.resolve(PINS_FILE);
        if (!Files.isRegularFile(file)) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, String> pins = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() { }.getType());
            return pins == null ? new LinkedHashMap<>() : pins;
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + file, exception);
        }
    }

    private static void writePins(Path worldRoot, Map<String, String> pins) {
        Path file = worldRoot.resolve(PINS_FILE);
        try {
            Files.createDirectories(worldRoot);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(pins, writer);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not save " + file, exception);
        }
    }
}
