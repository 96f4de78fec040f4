/*
 * Detects a Radmin VPN adapter and whether its GUI process is running, and reports one of three
 * states with the adapter's IPv4 address. Detection scans interfaces that are up and not loopback.
 * An adapter whose name mentions radmin and holds a 26.x address is preferred, then one with only
 * the name, then one with only the address range. Separately, the process list is searched for the
 * GUI executable. getStatus combines the two results, and both public finders return an address
 * only in the DETECTED state.
 */
package br.com.melmevik.landirect.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Optional;

public final class RadminNetworkService {
    private RadminNetworkService() {}

    public static RadminStatus getStatus() {
        Optional<RadminAddress> adapter = findInstalledRadminIpv4();
        boolean guiRunning = isRadminGuiRunning();

        // A running GUI without any adapter still yields NOT_DETECTED, because DETECTED and CLOSED
        // both require an adapter.
        if (guiRunning && adapter.isPresent()) {
            return new RadminStatus(State.DETECTED, adapter.orElseThrow());
        }
        if (adapter.isPresent()) {
            return new RadminStatus(State.CLOSED, adapter.orElseThrow());
        }
        return new RadminStatus(State.NOT_DETECTED, null);
    }

    public static Optional<RadminAddress> findActiveRadminIpv4() {
        RadminStatus status = getStatus();
        // In DETECTED the address comes from a present Optional, so the result is non-empty
        // exactly when the state is DETECTED.
        return status.state() == State.DETECTED ? Optional.ofNullable(status.address()) : Optional.empty();
    }

    /**
     * Same result as findActiveRadminIpv4, so an adapter alone with the GUI closed gives empty.
     */
    public static Optional<RadminAddress> findRadminIpv4() {
        return findActiveRadminIpv4();
    }

    /**
     * Returns the best interface and address pair by the priority order. A SocketException while
     * enumerating gives empty instead of propagating.
     */
    private static Optional<RadminAddress> findInstalledRadminIpv4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the machine reports no interfaces.
            if (interfaces == null) {
                return Optional.empty();
            }

            RadminAddress namedFallback = null;
            RadminAddress rangeFallback = null;

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!isUsable(networkInterface)) {
                    continue;
                }

                String name = normalize(networkInterface.getName());
                String displayName = normalize(networkInterface.getDisplayName());
                // The check is case-insensitive on either the system name or the display name. For
                // example, a display name "Radmin VPN" lowercases to contain "radmin".
                boolean namedRadmin = name.contains("radmin") || displayName.contains("radmin");

                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Only non-loopback IPv4 addresses qualify, so IPv6 addresses on the same
                    // adapter are skipped.
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
                        continue;
                    }

                    String ip = address.getHostAddress();
                    // The label prefers the display name and falls back to the raw system name
                    // when the display name is null.
                    RadminAddress candidate = new RadminAddress(
                            networkInterface.getDisplayName() == null ? networkInterface.getName() : networkInterface.getDisplayName(),
                            ip
                    );

                    // A Radmin-named adapter with a Radmin-range address wins outright;
                    // otherwise remember the first match of either kind.
                    if (namedRadmin && isRadminRange(ip)) {
                        return Optional.of(candidate);
                    }
                    if (namedRadmin && namedFallback == null) {
                        namedFallback = candidate;
                    }
                    if (isRadminRange(ip) && rangeFallback == null) {
                        rangeFallback = candidate;
                    }
                }
            }

            if (namedFallback != null) {
                return Optional.of(namedFallback);
            }

            return Optional.ofNullable(rangeFallback);
        } catch (SocketException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Matches the GUI by executable file name or anywhere in the command line, ignoring case.
     * Missing process info becomes empty strings, which match nothing. A SecurityException while
     * listing processes counts as not running.
     */
    private static boolean isRadminGuiRunning() {
        try {
            return ProcessHandle.allProcesses().anyMatch(process -> {
                ProcessHandle.Info info = process.info();
                String command = info.command().orElse("");
                String commandLine = info.commandLine().orElse("");

                String executable = fileName(command).toLowerCase(Locale.ROOT);
                String normalizedCommandLine = commandLine.toLowerCase(Locale.ROOT);

                return executable.equals("rvrvpngui.exe") || normalizedCommandLine.contains("rvrvpngui.exe");
            });
        } catch (SecurityException ignored) {
            return false;
        }
    }

    /**
     * Extracts the last path segment, for example "C:\\a\\b.exe" gives "b.exe". Path.of throws for
     * strings that are not valid on this platform, so the catch splits by hand on the last / or
     * \\.
     */
    private static String fileName(String command) {
        if (command == null || command.isBlank()) {
            return "";
        }

        try {
            Path fileName = Path.of(command).getFileName();
            // getFileName is null for a root path such as "/", and then the whole command is
            // returned.
            return fileName == null ? command : fileName.toString();
        } catch (RuntimeException ignored) {
            int slash = Math.max(command.lastIndexOf('/'), command.lastIndexOf('\\'));
            return slash >= 0 ? command.substring(slash + 1) : command;
        }
    }

    /**
     * An interface whose state cannot be queried is treated as unusable.
     */
    private static boolean isUsable(NetworkInterface networkInterface) {
        try {
            return networkInterface.isUp() && !networkInterface.isLoopback();
        } catch (SocketException ignored) {
            return false;
        }
    }

    // Radmin VPN hands out addresses in 26.0.0.0/8.
    private static boolean isRadminRange(String ip) {
        if (ip == null || ip.isBlank()) {
            return false;
        }

        int dot = ip.indexOf('.');
        if (dot <= 0) {
            return false;
        }

        try {
            return Integer.parseInt(ip.substring(0, dot)) == 26;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * DETECTED needs both the adapter and the running GUI, CLOSED means the adapter is present
     * without the GUI, and NOT_DETECTED means no adapter was found.
     */
    public enum State {
        DETECTED,
        CLOSED,
        NOT_DETECTED
    }

    public record RadminStatus(State state, RadminAddress address) {
        public boolean isDetected() {
            return state == State.DETECTED && address != null;
        }

        /**
         * isOpen returns the same result as isDetected.
         */
        public boolean isOpen() {
            return isDetected();
        }
    }

    public record RadminAddress(String interfaceName, String ip) {
    }
}
