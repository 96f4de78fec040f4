/*
 * Builds an IPv4 host:port string, preferring a detected Radmin address, then the first site-local
 * IPv4 on an up, non-loopback, non-virtual interface, then any other accepted IPv4, and finally
 * "localhost". Errors while scanning interfaces give no address rather than an exception.
 */
package br.com.melmevik.landirect.util;

import br.com.melmevik.landirect.network.RadminNetworkService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Optional;

public final class LanAddressUtil {

    private LanAddressUtil() {
    }

    /**
     * With no Radmin detection and no usable address, port 25565 yields "localhost:25565".
     */
    public static String bestAddress(int port) {
        RadminNetworkService.RadminStatus radmin = RadminNetworkService.getStatus();
        if (radmin.isDetected()) {
            return radmin.address().ip() + ":" + port;
        }
        String local = localIpv4();
        return (local == null ? "localhost" : local) + ":" + port;
    }

    public static Optional<String> findLocalIpv4() {
        return Optional.ofNullable(localIpv4());
    }

    /**
     * Returns null when the interface list is null, nothing qualifies, or anything throws; the
     * first site-local match ends the scan, so enumeration order decides between several.
     */
    public static String localIpv4() {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            if (nets == null) {
                return null;
            }
            // Keeps only the first accepted non-site-local address, returned only if no site-local
            // one turns up.
            String fallback = null;
            for (NetworkInterface ni : Collections.list(nets)) {
                if (!isUsable(ni)) {
                    continue;
                }
                // Nulls count as empty and the text is lowercased, so a match in either name skips
                // every address of that interface.
                String interfaceName = ((ni.getDisplayName() == null ? "" : ni.getDisplayName()) + " "
                        + (ni.getName() == null ? "" : ni.getName())).toLowerCase();
                boolean radminLike = interfaceName.contains("radmin") || interfaceName.contains("radmin vpn");
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    // Skip link-local, 26.x and Radmin-like interfaces; site-local addresses win over the rest
                    if (hostAddress == null || hostAddress.startsWith("169.254.") || hostAddress.startsWith("26.") || radminLike) {
                        continue;
                    }
                    if (address.isSiteLocalAddress()) {
                        return hostAddress;
                    }
                    if (fallback == null) {
                        fallback = hostAddress;
                    }
                }
            }
            return fallback;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isUsable(NetworkInterface ni) {
        try {
            // A failing query marks the interface unusable so the scan continues.
            return ni.isUp() && !ni.isLoopback() && !ni.isVirtual();
        } catch (Exception ignored) {
            return false;
        }
    }
}
