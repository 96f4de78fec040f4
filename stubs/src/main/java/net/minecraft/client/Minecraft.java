// Stand-in for Minecraft's client: the user, the window, font, GUI and clipboard, client tasks, and the singleplayer world
// it runs on an integrated server, which the host joins as its owner.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    private final Window window = new Window();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Path gameDirectory;
    private final GameProfile user;
    private IntegratedServer singleplayerServer;
    private ServerPlayer hostPlayer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Path gameDirectory, GameProfile user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs a task on the client (render) thread, when the console next runs client tasks. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: queued tasks, then the open screen's tick. */
    public void tick() {
        runTasks();
        if (gui.screen() != null) {
            gui.screen().tick();
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public Window getWindow() {
        return window;
    }

    /** The host sends a chat command to the server. */
    public void sendCommand(String command) {
        singleplayerServer.execute(() -> hostPlayer.connection.handleChatCommand(command));
    }

    public GameProfile getUser() {
        return user;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    /** The host's player on the server (the client's own player in the world). */
    public ServerPlayer hostPlayer() {
        return hostPlayer;
    }

    public void startSingleplayer(Path worldDir, MinecraftSessionService sessionService) {
        singleplayerServer = new IntegratedServer(gameDirectory, worldDir, user, sessionService);
        singleplayerServer.startServerThread();
        hostPlayer = singleplayerServer.submit(() -> {
            ClientInformation information = ClientInformation.createDefault();
            ServerPlayer player = new ServerPlayer(singleplayerServer, singleplayerServer.overworld(), user, information);
            singleplayerServer.getPlayerList().placeNewPlayer(Connection.memory(), player,
                    new CommonListenerCookie(user, 0, information, false));
            return player;
        }).join();
    }

    /** A message the server sent to this client's player. */
    public void receiveSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            gui.setOverlayMessage(message, false);
        } else {
            gui.hud.getChat().addMessage(message);
        }
    }

    /** Leaves the world: the integrated server stops and saves. */
    public void disconnect() {
        gui.setScreen(null);
        if (singleplayerServer != null) {
            singleplayerServer.halt(true);
            singleplayerServer = null;
            hostPlayer = null;
        }
    }
}
