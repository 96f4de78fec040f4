package br.com.melmevik.landirect.client;

/**
 * Estado global de feedback do clipboard. Guarda o endereço publicado
 * agora pelo LanDirect (host:porta completo, ex: "127.0.0.1:25565").
 * Um clique de copy_to_clipboard no chat só gera feedback se o texto
 * bater com o endereço publicado ou, na falta dele, com a mesma porta.
 *
 * ClientEvents.onMouseClicked (clique) -> queue
 * ClientEvents.onClientTick (relógio) -> confirma pelo conteúdo do clipboard
 */
public final class CopyFeedbackState {

    /** Endereço completo da sessão LAN publicada agora (ex: "host:porta"). */
    private static volatile String currentAddress;

    /** Porta embutida em {@link #currentAddress}, para tolerar host ausente. */
    private static volatile int currentPort = -1;

    /**
     * This is null when nothing is waiting. It is set by queue and cleared by clearPending or by
     * tickDown once pendingTicks reaches 0.
     */
    private static volatile String pendingAddress;
    private static volatile int pendingTicks;

    private CopyFeedbackState() {}

    /** Declara o endereço publicado agora. */
    public static void setCurrentAddress(final String copyAddress) {
        currentAddress = copyAddress;
        // portOf returns -1 for null or unreadable text, and matches then treats that as no
        // published port.
        currentPort = portOf(copyAddress);
    }

    /**
     * True se o texto for o endereço publicado atualmente, ou se tiver a
     * mesma porta. Sem porta publicada, aceita qualquer "host:porta" válido.
     */
    public static boolean matches(final String copyAddress) {
        if (copyAddress == null) return false;
        // An exact match is accepted before the port range check below.
        if (copyAddress.equals(currentAddress)) return true;
        final int port = portOf(copyAddress);
        // This rejects 0, negative ports, -1 from unreadable text, and values like "host:70000".
        if (port <= 0 || port > 65535) return false;
        if (currentPort > 0) return port == currentPort;
        return looksLikeHostPort(copyAddress);
    }

    public static void queue(final String copyAddress) {
        if (!matches(copyAddress)) {
            return;
        }
        // A new click replaces any earlier pending address and restarts the 4-tick wait.
        pendingAddress = copyAddress;
        // Aguarda alguns ticks até o endereço aparecer no clipboard.
        pendingTicks = 4;
    }

    /** Endereço apresentado por um comando de clipboard ainda pendente. */
    public static String pending() {
        return pendingAddress;
    }

    public static void tickDown() {
        if (pendingTicks > 0) pendingTicks--;
        if (pendingTicks <= 0) pendingAddress = null;
    }

    public static void clearPending() {
        pendingAddress = null;
        pendingTicks = 0;
    }

    private static boolean looksLikeHostPort(final String value) {
        // Using lastIndexOf means a host containing ':' keeps everything before the last ':' as
        // the host.
        final int separator = value.lastIndexOf(':');
        if (separator <= 0 || separator + 1 >= value.length()) return false;
        final String host = value.substring(0, separator).trim();
        return !host.isEmpty() && host.indexOf(' ') < 0 && portOf(value) > 0;
    }

    /** Lê o trecho após o último ':' como porta; -1 se não for legível. */
    private static int portOf(final String copyAddress) {
        if (copyAddress == null) return -1;
        final int colon = copyAddress.lastIndexOf(':');
        if (colon < 0 || colon + 1 >= copyAddress.length()) return -1;
        try {
            // parseInt accepts a leading '+' or '-', so "h:-5" reads as -5. Callers range-check
            // the result.
            return Integer.parseInt(copyAddress.substring(colon + 1));
        } catch (final NumberFormatException ignored) {
            return -1;
        }
    }
}
