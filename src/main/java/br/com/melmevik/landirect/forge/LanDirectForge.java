/*
 * Forge mod entry class; its constructor only logs a load message through the shared LanDirect
 * logger.
 */
package br.com.melmevik.landirect.forge;

import br.com.melmevik.landirect.LanDirect;

import net.minecraftforge.fml.common.Mod;

/** Forge entrypoint for LAN Direct. */
@Mod("landirect")
public final class LanDirectForge {
    public LanDirectForge() {
        LanDirect.LOGGER.info("LAN Direct {} loaded on Forge 1.20.1", "1.1");
    }
}
