/*
 * Runs before the vanilla ban-ip handler to keep the world's host from being IP banned and to
 * record which player name went with a banned address. The target string may be a player name or a
 * raw address, and both forms are checked against the owner. Only a name that resolves to an
 * online player is stored in WorldIpBanAliasStore.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.config.WorldIpBanAliasStore;
import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.BanIpCommands;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BanIpCommands.class)
public abstract class BanIpAliasMixin {
    @Inject(method = "banIpOrName", at = @At("HEAD"), cancellable = true)
    private static void landirect$protectOwnerAndRememberNameForIp(CommandSourceStack source, String target, Component reason, CallbackInfoReturnable<Integer> cir) {
        // Without a server or player list there is nothing to check, so the vanilla command
        // proceeds untouched.
        if (source == null || source.getServer() == null || source.getServer().getPlayerList() == null) return;
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(target);

        if (player != null && source.getServer().isSingleplayerOwner(player.nameAndId())) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.host_protection.ban_ip").withStyle(ChatFormatting.RED));
            cir.setReturnValue(0);
            return;
        }

        // Covers a target typed as an address: a case-insensitive match against the owner's
        // current IP blocks the ban.
        for (ServerPlayer online : source.getServer().getPlayerList().getPlayers()) {
            if (source.getServer().isSingleplayerOwner(online.nameAndId()) && target.equalsIgnoreCase(online.getIpAddress())) {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.host_protection.ban_ip").withStyle(ChatFormatting.RED));
                cir.setReturnValue(0);
                return;
            }
        }

        // Reached only when neither owner check matched, and it runs before the vanilla code, so
        // the name and address are stored even if that ban later fails.
        if (player != null) {
            WorldIpBanAliasStore.remember(source.getServer(), player.nameAndId().name(), player.getIpAddress());
        }
    }
}
