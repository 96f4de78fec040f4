// Stand-in for the game's account services: a local profile service on 127.0.0.1 answering
// GET /users/profiles/minecraft/NAME from DIR/accounts.json (name to UUID), read on every
// request; and the session check that online mode makes when a guest joins.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AccountsService implements MinecraftSessionService {
    private static final String PROFILE_PATH = "/users/profiles/minecraft/";

    private final Path accountsFile;
    private HttpServer http;

    public AccountsService(Path accountsFile) {
        this.accountsFile = accountsFile;
    }

    /** Starts the profile service; its base address, e.g. http://127.0.0.1:PORT. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PROFILE_PATH, this::answer);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        GameProfile profile = find(exchange.getRequestURI().getPath().substring(PROFILE_PATH.length()));
        if (profile == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", profile.id().toString().replace("-", ""));
        json.addProperty("name", profile.name());
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The account that owns the name, ignoring case, or null. */
    private GameProfile find(String name) throws IOException {
        if (!Files.isRegularFile(accountsFile)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(accountsFile, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, com.google.gson.JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return new GameProfile(UUID.fromString(entry.getValue().getAsString()), entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Unlike authlib's session service, which asks the session server whether the player joined
     * with the given server id, this stub checks only that the name is listed in the accounts
     * file, and a read error counts as no match.
     */
    @Override
    public GameProfile hasJoinedServer(String profileName) {
        try {
            return find(profileName);
        } catch (IOException exception) {
            return null;
        }
    }
}
