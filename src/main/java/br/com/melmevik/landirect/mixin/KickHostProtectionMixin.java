/*
 * Blocks the vanilla kick command from removing the host of the integrated world. Each target is
 * checked against the server's singleplayer owner, and a match sends a localized red failure and
 * returns zero before anyone is kicked.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.util.LanDirectText;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.KickCommand;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KickCommand.class)
public abstract class KickHostProtectionMixin {
    @Inject(method = "kickPlayers", at = @At("HEAD"), cancellable = true)
    private static void landirect$protectLanOwner(CommandSourceStack source, Collection<ServerPlayer> targets, Component reason, CallbackInfoReturnable<Integer> cir) {
        for (ServerPlayer target : targets) {
            if (source.getServer().isSingleplayerOwner(target.nameAndId())) {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.host_protection.kick").withStyle(ChatFormatting.RED));
                // The whole command is cancelled at the first owner found, so the other targets in
                // the same selector stay connected too.
                cir.setReturnValue(0);
                return;
            }
        }
    }
}
