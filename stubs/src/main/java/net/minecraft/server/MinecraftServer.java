// Stand-in for Minecraft's MinecraftServer: the world's server on its own thread, ticking 20
// times a second: queued tasks, logins, players. Holds the world folder and its level data
// (default game mode, commands allowed, game rules, kept in level.json), the player list, the
// commands and the server settings, and answers each profile's permissions.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path worldDir;
    private final MinecraftSessionService sessionService;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerConnectionListener connection = new ServerConnectionListener();
    private final GameRules gameRules = new GameRules();
    /**
     * Only the overworld exists in this stub; vanilla also runs the Nether and the End.
     */
    private final ServerLevel overworld = new ServerLevel(this, "minecraft:overworld");
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private PlayerList playerList;
    private Commands commands;
    private GameProfile singleplayerProfile;
    private GameType defaultGameType = GameType.SURVIVAL;
    private boolean commandsAllowed = true;
    private boolean onlineMode = true;
    private boolean enforceWhitelist;
    private boolean usingWhitelist;
    private boolean forceGameMode;
    private String motd;
    private volatile boolean running = true;
    private Thread serverThread;
    private int tickCount;

    protected MinecraftServer(Path worldDir, MinecraftSessionService sessionService) {
        this.worldDir = worldDir;
        this.sessionService = sessionService;
    }

    protected void initServer(PlayerList playerList, Commands commands) {
        this.playerList = playerList;
        this.commands = commands;
        loadLevelData();
    }

    public void startServerThread() {
        serverThread = new Thread(this::runServer, "Server thread");
        serverThread.start();
    }

    private void runServer() {
        try {
            long nextTick = System.nanoTime();
            while (running) {
                runAllTasks();
                nextTick += 50_000_000L;
                long deadline = nextTick;
                // Vanilla ticks the levels here and autosaves on an interval; this stub ticks only
                // connections and players and ignores the time-left check.
                tickServer(() -> System.nanoTime() < deadline);
                long sleep = nextTick - System.nanoTime();
                if (sleep > 0) {
                    // Vanilla keeps running queued tasks while it waits for the next tick; this
                    // stub just sleeps, so a task submitted now waits until the next tick starts.
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                }
            }
            runAllTasks();
            stopServer();
        } catch (Throwable throwable) {
            // Vanilla writes a crash report and still runs stopServer after a crash; here the
            // throwable is only logged and stopServer is skipped, so level.json is not written.
            LOGGER.error("Encountered an unexpected exception", throwable);
        } finally {
            stopped.complete(null);
        }
    }

    private void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> future = new CompletableFuture<>();
        Runnable run = () -> {
            try {
                future.complete(task.get());
            } catch (Throwable throwable) {
                LOGGER.error("Task failed", throwable);
                future.completeExceptionally(throwable);
            }
        };
        // Vanilla also runs a task inline once the server has stopped; here it is queued, and
        // after the final drain nothing polls the queue, so its future never completes.
        if (Thread.currentThread() == serverThread) {
            run.run();
        } else {
            tasks.add(run);
        }
        return future;
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public void execute(Runnable task) {
        submit(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        connection.tick();
        for (var player : List.copyOf(playerList.getPlayers())) {
            player.tick();
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Asks the server thread to stop; with wait, returns once it has stopped. */
    public void halt(boolean waitForShutdown) {
        running = false;
        if (waitForShutdown) {
            stopped.join();
        }
    }

    public void stopServer() {
        LOGGER.info("Stopping server");
        connection.stop();
        playerList.removeAll();
        // Vanilla also saves the levels' chunks on shutdown; this stub writes only level.json.
        saveLevelData();
    }

    public boolean isRunning() {
        return running;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerConnectionListener getConnection() {
        return connection;
    }

    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, LevelBasedPermissionSet.OWNER, "Server", Component.literal("Server"));
    }

    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public void setSingleplayerProfile(GameProfile profile) {
        this.singleplayerProfile = profile;
    }

    public GameProfile getSingleplayerProfile() {
        return singleplayerProfile;
    }

    public boolean isSingleplayer() {
        return singleplayerProfile != null;
    }

    public boolean isSingleplayerOwner(NameAndId user) {
        return singleplayerProfile != null && singleplayerProfile.name().equalsIgnoreCase(user.name());
    }

    public abstract boolean isPublished();

    public abstract int getPort();

    public abstract LevelBasedPermissionSet operatorUserPermissions();

    public GameType getForcedGameType() {
        return forceGameMode ? defaultGameType : null;
    }

    /** Where a world is opened to. */
    public enum MultiplayerScope {
        LAN
    }

    public boolean publishServer(MultiplayerScope scope, boolean allowCommands, int port) {
        return false;
    }

    /** Whether guests may use commands (the "Allow Commands" of opening to LAN). */
    public boolean getGuestCommandAccess() {
        return playerList.isAllowCommandsForAllPlayers();
    }

    public LevelBasedPermissionSet getProfilePermissions(NameAndId user) {
        if (!playerList.isOp(user)) {
            return LevelBasedPermissionSet.ALL;
        }
        ServerOpListEntry entry = playerList.getOps().get(user);
        if (entry != null) {
            return entry.permissions();
        }
        if (isSingleplayerOwner(user)) {
            return LevelBasedPermissionSet.OWNER;
        }
        if (isSingleplayer()) {
            return playerList.isAllowCommandsForAllPlayers() ? LevelBasedPermissionSet.OWNER : LevelBasedPermissionSet.ALL;
        }
        return operatorUserPermissions();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public String[] getPlayerNames() {
        return playerList.getPlayerNamesArray();
    }

    public GameType getDefaultGameType() {
        return defaultGameType;
    }

    public boolean isCommandsAllowed() {
        return commandsAllowed;
    }

    public void setWorldAllowCommands(boolean allowCommands) {
        this.commandsAllowed = allowCommands;
    }

    public void setWorldGameType(GameType gameType) {
        this.defaultGameType = gameType;
    }

    /** The stand-in keeps no cached status (MOTD and players) to drop. */
    public void invalidateStatus() {
    }

    public boolean usesAuthentication() {
        return onlineMode;
    }

    public void setUsesAuthentication(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    public boolean isUsingWhitelist() {
        return usingWhitelist;
    }

    public void setUsingWhitelist(boolean usingWhitelist) {
        this.usingWhitelist = usingWhitelist;
    }

    public boolean isEnforceWhitelist() {
        return enforceWhitelist;
    }

    public void setEnforceWhitelist(boolean enforceWhitelist) {
        this.enforceWhitelist = enforceWhitelist;
    }

    public boolean forceGameMode() {
        return forceGameMode;
    }

    public void setForceGameMode(boolean forceGameMode) {
        this.forceGameMode = forceGameMode;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    private Path levelDataFile() {
        return worldDir.resolve("level.json");
    }

    private void loadLevelData() {
        // Vanilla keeps level data as NBT in level.dat; this stub reads and writes its own
        // level.json instead.
        if (!Files.isRegularFile(levelDataFile())) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(levelDataFile(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            defaultGameType = GameType.byName(json.get("gameType").getAsString(), GameType.SURVIVAL);
            commandsAllowed = json.get("allowCommands").getAsBoolean();
            Map<String, Object> rules = GSON.fromJson(json.get("gameRules"), new TypeToken<Map<String, Object>>() { }.getType());
            gameRules.load(rules);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read {}", levelDataFile(), exception);
        }
    }

    private void saveLevelData() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("gameType", defaultGameType.getName());
        json.put("allowCommands", commandsAllowed);
        json.put("gameRules", gameRules.asMap());
        try {
            Files.createDirectories(worldDir);
            try (Writer writer = Files.newBufferedWriter(levelDataFile(), StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not save {}", levelDataFile(), exception);
        }
    }
}
