/*
 * At the END phase of each server tick, while a LAN session is open on an integrated server, takes
 * the teleport requests that TpaRequestManager.expireDue returns for the current wall-clock time
 * and tells both sides in gray text. Either player may already have left, so each message goes
 * only to a player the player list still finds by id.
 */
package br.com.melmevik.landirect.event;

import br.com.melmevik.landirect.command.TpaRequestManager;
import br.com.melmevik.landirect.server.LanSession;
import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class TpaExpirationTickHandler {
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !LanSession.isOpen()) return;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // Dedicated servers are skipped; only an IntegratedServer is handled.
        if (!(server instanceof IntegratedServer)) return;

        // The time passed is System.currentTimeMillis, so the due check works in wall-clock
        // milliseconds, not in ticks.
        for (TpaRequestManager.Request request : TpaRequestManager.expireDue(System.currentTimeMillis())) {
            EntityPlayerMP requester = server.func_184103_al().func_177451_a(request.requesterId);
            EntityPlayerMP recipient = server.func_184103_al().func_177451_a(request.targetId);
            if (requester != null) {
                requester.func_145747_a(LanDirectText.component(requester, "tpa.expired_requester").func_150255_a(new Style().func_150238_a(TextFormatting.GRAY)));
            }
            if (recipient != null) {
                recipient.func_145747_a(LanDirectText.component(recipient, "tpa.expired_recipient").func_150255_a(new Style().func_150238_a(TextFormatting.GRAY)));
            }
        }
    }
}
