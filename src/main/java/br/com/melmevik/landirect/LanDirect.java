/*
 * Shared constants for the mod: its identifier, display name, version string, and a logger named
 * after the display name.
 */
package br.com.melmevik.landirect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LanDirect {
    public static final String MOD_ID = "landirect";
    public static final String MOD_NAME = "LAN Direct";
    public static final String VERSION = "1.0.1";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    /**
     * Private so the class cannot be instantiated.
     */
    private LanDirect() {
    }
}
