/*
 * Marks a client-only mod entry point with id landirect and no members.
 */
package br.com.melmevik.landirect.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

@Mod(value = "landirect", dist = Dist.CLIENT)
public final class LanDirectNeoForge {
}
