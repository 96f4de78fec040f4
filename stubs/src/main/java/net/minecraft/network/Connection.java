// Stand-in for Minecraft's Connection: a player's link to the server, in memory for the host or
// from a recorded remote address for a guest.
package net.minecraft.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class Connection {
    private final SocketAddress address;

    public Connection(SocketAddress address) {
        this.address = address;
    }

    public static Connection memory() {
        return new Connection(null);
    }

    public boolean isMemoryConnection() {
        return address == null;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    /** "local" for the host, else the remote IP as vanilla's getIpAddress gives it. */
    public String getLoggableAddress() {
        return address instanceof InetSocketAddress inet ? inet.getAddress().getHostAddress() : "local";
    }
}
