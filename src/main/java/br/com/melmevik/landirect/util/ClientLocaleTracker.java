/*
 * Records each player's client locale in a concurrent map keyed by UUID, and answers en_us for
 * unknown players or a null id. has() lets callers tell a recorded entry apart from that fallback.
 * Entries stay until remove() is called.
 */
package br.com.melmevik.landirect.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientLocaleTracker {
    private static final String FALLBACK = "en_us";
    private static final Map<UUID, String> LOCALES = new ConcurrentHashMap<>();

    private ClientLocaleTracker() {}

    public static void update(UUID playerId, String locale) {
        if (playerId == null) {
            return;
        }
        // A null or blank locale is stored as en_us rather than skipped, so has() becomes true
        // even then.
        LOCALES.put(playerId, locale == null || locale.isBlank() ? FALLBACK : locale);
    }

    public static String get(UUID playerId) {
        if (playerId == null) {
            return FALLBACK;
        }
        return LOCALES.getOrDefault(playerId, FALLBACK);
    }

    public static boolean has(UUID playerId) {
        return playerId != null && LOCALES.containsKey(playerId);
    }

    public static void remove(UUID playerId) {
        if (playerId != null) {
            LOCALES.remove(playerId);
        }
    }
}
