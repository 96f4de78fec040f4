/*
 * Holds the port and address of the current LAN session in volatile statics that any thread can
 * read; clear resets them to 0 and null.
 */
package br.com.melmevik.landirect.server;

public final class LanSession {
    private static volatile int port;
    private static volatile String address;
    private LanSession() {}

    public static void set(int p, String a) { port = p; address = a; }
    public static int port() { return port; }
    public static String address() { return address; }
    public static void clear() { port = 0; address = null; }
}
