/*
 * Holds at most one active UPnP TCP port mapping for the whole process, together with its port.
 * Installing a new mapping always closes the previous one first. Both methods synchronize on the
 * class, so replace and close never interleave.
 */
package br.com.melmevik.landirect.network;

public final class NetworkSessionManager {
    private static UpnpPortMapper.Result currentMapping;
    private static int currentPort = -1;

    private NetworkSessionManager() {}

    /**
     * The old mapping is closed even when the new one is null or not mapped, which leaves nothing
     * held afterwards.
     */
    public static synchronized void replaceMapping(UpnpPortMapper.Result mapping, int port) {
        closeCurrentMapping();
        if (mapping != null && mapping.isMapped()) {
            currentMapping = mapping;
            currentPort = port;
        }
    }

    public static synchronized void closeCurrentMapping() {
        // A port of -1 marks the empty state, so only a recorded positive port is ever closed.
        if (currentMapping != null && currentPort > 0) {
            UpnpPortMapper.closeTcpPort(currentMapping, currentPort);
        }
        currentMapping = null;
        currentPort = -1;
    }
}
