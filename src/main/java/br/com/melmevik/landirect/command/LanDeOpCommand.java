/*
 * Vanilla deop command, usable by senders passing its own level or by the integrated server's
 * owner.
 */
package br.com.melmevik.landirect.command;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandDeOp;

public final class LanDeOpCommand extends CommandDeOp {

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return LanAdminPermissions.canUse(sender, func_82362_a(), func_71517_b());
    }
}
