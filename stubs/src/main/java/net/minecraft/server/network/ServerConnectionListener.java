// Stand-in for Minecraft's ServerConnectionListener: the LAN port the world is opened on (a real
// local TCP socket that accepts and closes connections) and the logins in progress, ticked by
// the server.
package net.minecraft.server.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ServerConnectionListener {
    private final List<ServerLoginPacketListenerImpl> logins = new ArrayList<>();
    private ServerSocket socket;

    public void startTcpServerListener(InetAddress address, int port) throws IOException {
        ServerSocket opened = new ServerSocket(port, 50, address);
        socket = opened;
        Thread acceptor = new Thread(new ThreadGroup("network"), () -> {
            while (!opened.isClosed()) {
                try (Socket ignored = opened.accept()) {
                    // A LAN client would speak the game protocol here.
                } catch (IOException closed) {
                    return;
                }
            }
        }, "Netty Server IO");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void addLogin(ServerLoginPacketListenerImpl login) {
        logins.add(login);
    }

    public void tick() {
        for (ServerLoginPacketListenerImpl login : new ArrayList<>(logins)) {
            login.tick();
            if (login.isDone()) {
                logins.remove(login);
            }
        }
    }

    public void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
