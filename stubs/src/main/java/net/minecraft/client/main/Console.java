// Stand-in for the player at the keyboard: reads console lines and carries each out on the
// thread that owns it (server or client), waiting until it has finished before the next.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.WorldOptionsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ServerboundClientInformationPacket;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

final class Console {
    private final ThreadGroup gameThreads = Thread.currentThread().getThreadGroup();

    private final Minecraft minecraft;
    private int guests;

    Console(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    void run(BufferedReader in) throws IOException, InterruptedException {
        String line;
        while ((line = in.readLine()) != null) {
            // A suggestion request keeps its trailing space: it asks for the next word.
            line = line.startsWith("suggest ") ? line.stripLeading() : line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("stop")) {
                break;
            }
            handle(line);
            settle();
        }
        minecraft.disconnect();
    }

    /**
     * Waits for the work a line started: threads the game started meanwhile (such as lookups),
     * then the server's and the client's queued tasks.
     */
    private void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000L;
        while (System.currentTimeMillis() < deadline) {
            minecraft.tick();
            Thread[] threads = new Thread[gameThreads.activeCount() + 8];
            int count = gameThreads.enumerate(threads, false);
            boolean busy = false;
            for (int i = 0; i < count; i++) {
                if (threads[i] != Thread.currentThread() && !threads[i].getName().equals("Server thread")) {
                    threads[i].join(20);
                    busy = true;
                }
            }
            if (!busy) {
                break;
            }
        }
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.submit(() -> { }).join();
        }
        minecraft.tick();
    }

    private void handle(String line) throws InterruptedException {
        IntegratedServer server = minecraft.getSingleplayerServer();
        String[] words = line.split(" ");
        switch (words[0]) {
            case "as" -> {
                String command = line.substring(line.indexOf(' ', 3) + 1);
                server.submit(() -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) {
                        System.out.println("[console] no player " + words[1]);
                    } else {
                        player.connection.handleChatCommand(command);
                    }
                }).join();
            }
            case "join" -> join(server, words);
            case "suggest" -> server.submit(() -> {
                String typed = line.substring("suggest /".length());
                try {
                    System.out.println("[suggest] " + String.join(" ", server.getCommands().getDispatcher()
                            .getCompletionSuggestions(typed, minecraft.hostPlayer().createCommandSourceStack()).join().getList()));
                } catch (CommandSyntaxException exception) {
                    System.out.println("[suggest] " + exception.getMessage());
                }
            }).join();
            case "leave" -> server.submit(() -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                if (player == null) {
                    System.out.println("[console] no player " + words[1]);
                } else {
                    player.connection.onDisconnect();
                }
            }).join();
            case "wait" -> {
                long until = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < until) {
                    minecraft.tick();
                    Thread.sleep(Math.max(1, Math.min(50, until - System.currentTimeMillis())));
                }
            }
            case "lan" -> minecraft.gui.setScreen(new WorldOptionsScreen(null, server.overworld()));
            case "press", "click", "key", "type", "show" -> onScreen(words[0], line.substring(words[0].length()).strip());
            case "chat-click" -> chatClick(Integer.parseInt(words[1]));
            default -> {
                if (line.startsWith("/")) {
                    server.submit(() -> minecraft.hostPlayer().connection.handleChatCommand(line)).join();
                } else {
                    System.out.println("[console] unknown line: " + line);
                }
            }
        }
    }

    /** The screen lines: what the player does with the mouse and keyboard on the open screen. */
    private void onScreen(String action, String argument) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            System.out.println("[console] no screen is open");
            return;
        }
        switch (action) {
            case "press" -> {
                GuiGraphicsExtractor.DrawnText label = draw(screen).stream()
                        .filter(text -> text.text().equals(argument)).findFirst().orElse(null);
                if (label == null) {
                    System.out.println("[console] no " + argument + " on the screen");
                } else {
                    click(screen, label.x() + label.width() / 2.0, label.y() + 4);
                }
            }
            case "click" -> {
                String[] at = argument.split(" ");
                click(screen, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            }
            // The number goes in unchanged, so it must be one of these stubs' key codes, not a
            // GLFW code as in Minecraft.
            case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(argument), 0, 0));
            case "type" -> argument.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
            default -> draw(screen).forEach(text -> System.out.println("[screen] " + text.x() + "," + text.y() + " " + text.text()));
        }
    }

    private static void click(Screen screen, double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    private List<GuiGraphicsExtractor.DrawnText> draw(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractBackground(graphics, -1, -1, 0);
        screen.extractRenderState(graphics, -1, -1, 0);
        return graphics.texts();
    }

    /** Clicks the N-th clickable part of the newest chat line that has any, in the chat screen. */
    private void chatClick(int n) {
        List<Component> messages = minecraft.gui.hud.getChat().getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            List<Component> clickable = messages.get(i).toFlatList(Style.EMPTY, Language.getInstance()).stream()
                    .filter(part -> part.getStyle().getClickEvent() != null).toList();
            if (!clickable.isEmpty()) {
                ChatScreen chat = new ChatScreen();
                chat.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
                if (n >= 1 && n <= clickable.size()) {
                    chat.handleComponentClicked(clickable.get(n - 1).getStyle());
                } else {
                    System.out.println("[console] the chat line has " + clickable.size() + " clickable parts");
                }
                return;
            }
        }
        System.out.println("[console] nothing clickable in the chat");
    }

    private void join(IntegratedServer server, String[] words) {
        String name = words[1];
        String ip = null;
        String language = "en_us";
        for (int i = 2; i + 1 < words.length; i += 2) {
            if (words[i].equals("ip")) {
                ip = words[i + 1];
            } else if (words[i].equals("lang")) {
                language = words[i + 1];
            }
        }
        guests++;
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(InetAddress.getByName(ip != null ? ip : "192.0.2." + guests), 50000 + guests);
        } catch (IOException exception) {
            System.out.println("[console] bad ip " + ip);
            return;
        }
        ClientInformation information = new ClientInformation(language, 8);
        ServerLoginPacketListenerImpl login = server.submit(() -> {
            ServerLoginPacketListenerImpl listener = new ServerLoginPacketListenerImpl(server, new Connection(address), information);
            server.getConnection().addLogin(listener);
            listener.handleHello(name);
            return listener;
        }).join();
        ServerPlayer player = login.result().join();
        if (player != null) {
            server.submit(() -> player.connection.handleClientInformation(new ServerboundClientInformationPacket(information))).join();
        }
    }
}
