/*
 * Stops the vanilla ban command from banning the player who hosts the integrated world. Before any
 * ban runs, each target is checked against the server's singleplayer owner, and a match sends a
 * localized red failure and ends the command with a result of zero.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.util.LanDirectText;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.BanPlayerCommands;
import net.minecraft.server.players.NameAndId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BanPlayerCommands.class)
public abstract class BanHostProtectionMixin {
    @Inject(method = "banPlayers", at = @At("HEAD"), cancellable = true)
    private static void landirect$protectLanOwner(
            CommandSourceStack source,
            Collection<NameAndId> targets,
            Component reason,
            CallbackInfoReturnable<Integer> cir) {
        for (NameAndId target : targets) {
            if (source.getServer().isSingleplayerOwner(target)) {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.host_protection.ban").withStyle(ChatFormatting.RED));
                // Setting a return value cancels banPlayers, so no target is banned, not even the
                // ones listed before the owner.
                cir.setReturnValue(0);
                return;
            }
        }
    }
}
