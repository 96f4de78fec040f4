/*
 * At the end of every server tick, drops teleport requests whose time has passed and tells both
 * sides. TpaRequestManager decides which requests are due from the wall-clock time passed to it.
 * This mixin only looks up the two players by UUID and sends each of them a localized gray
 * message.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.command.TpaRequestManager;
import br.com.melmevik.landirect.util.LanDirectText;

import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTpaTickMixin {
    @Inject(method = "tickServer", at = @At("TAIL"))
    private void landirect$expireTpaRequests(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        // While the world is not open to LAN, expireDue is never called, so nothing is expired or
        // announced.
        if (!server.isPublished()) return;

        for (TpaRequestManager.Request request : TpaRequestManager.expireDue(System.currentTimeMillis())) {
            // Either player may have left; a null lookup just skips that player's message.
            ServerPlayer requester = server.getPlayerList().getPlayer(request.requesterId());
            ServerPlayer target = server.getPlayerList().getPlayer(request.targetId());
            if (requester != null) requester.sendSystemMessage(LanDirectText.forPlayer(requester, "landirect.command.tpa.expired_requester").withStyle(ChatFormatting.GRAY));
            if (target != null) target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpa.expired_target").withStyle(ChatFormatting.GRAY));
        }
    }
}
