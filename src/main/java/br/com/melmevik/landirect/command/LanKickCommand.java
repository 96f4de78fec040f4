/*
 * Vanilla kick command with two changes. Usability is decided by LanAdminPermissions. On an
 * integrated server, a kick naming the owner, compared ignoring case, is refused with a red
 * localized message before the vanilla handler runs.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.command.CommandServerKick;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class LanKickCommand extends CommandServerKick {

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return LanAdminPermissions.canUse(sender, func_82362_a(), func_71517_b());
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        MinecraftServer base = MinecraftServer.func_71276_C();

        // Only the first argument is compared; a null or empty argument array skips the owner
        // check and goes straight to the vanilla handler.
        if (base instanceof IntegratedServer && args != null && args.length > 0) {
            String owner = base.func_71214_G();
            if (owner != null && owner.equalsIgnoreCase(args[0])) {
                sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                        LanDirectText.text(sender, "admin.kick_host_blocked")));
                return;
            }
        }

        super.func_71515_b(sender, args);
    }
}
