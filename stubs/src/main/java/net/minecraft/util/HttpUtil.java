// Stand-in for Minecraft's HttpUtil: finding a free local port.
package net.minecraft.util;

import java.io.IOException;
import java.net.ServerSocket;

public final class HttpUtil {
    private HttpUtil() {
    }

    public static int getAvailablePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException exception) {
            return 25564;
        }
    }

    public static boolean isPortAvailable(int port) {
        if (port < 0 || port > 65535) {
            return false;
        }
        try (ServerSocket socket = new ServerSocket(port)) {
            return socket.getLocalPort() == port;
        } catch (IOException exception) {
            return false;
        }
    }
}
