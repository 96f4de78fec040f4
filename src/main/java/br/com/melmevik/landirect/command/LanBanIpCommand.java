/*
 * Extends the vanilla IP-ban command so that banning by player name also records which player the
 * address belonged to, letting it be found later by that name. The name and remote address are
 * captured before the ban runs. They are stored only if the vanilla ban returns without throwing.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldIpBanAliasStore;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandBanIp;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class LanBanIpCommand extends CommandBanIp {
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        String playerName = null;
        String remoteAddress = null;
        // field_147211_a is the inherited address pattern; an argument that doesn't match it is
        // treated as a player name.
        if (args.length >= 1 && !field_147211_a.matcher(args[0]).matches()) {
            // Look up the player before the ban is applied.
            EntityPlayerMP target = server.func_184103_al().func_152612_a(args[0]);
            if (target != null) {
                playerName = target.func_70005_c_();
                remoteAddress = target.func_71114_r();
            }
        }

        super.func_184881_a(server, sender, args);

        if (playerName != null && remoteAddress != null) {
            WorldIpBanAliasStore.remember(server, playerName, remoteAddress);
        }
    }
}
