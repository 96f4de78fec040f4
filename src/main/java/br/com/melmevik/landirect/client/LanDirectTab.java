/*
 * Enumerates three client tabs (server, players, network), each tied to a fixed translation key
 * string.
 */
package br.com.melmevik.landirect.client;

public enum LanDirectTab {
    SERVER("landirect.tab.server"),
    PLAYERS("landirect.tab.players"),
    NETWORK("landirect.tab.network");

    private final String translationKey;

    LanDirectTab(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Returns the key passed to this constant's constructor.
     */
    public String translationKey() {
        return translationKey;
    }
}
