package br.com.melmevik.landirect.command;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;

final class LanAdminPermissions {

    private LanAdminPermissions() {
    }

    /**
     * A null sender is refused and a non-player sender passes only its own check at the given level.
     * A player passes at the given level, or when their name matches the integrated server's owner,
     * ignoring case.
     */
    static boolean canUse(ICommandSender sender, int level, String command) {
        if (sender == null) {
            return false;
        }

        if (!(sender instanceof EntityPlayerMP)) {
            return sender.func_70003_b(level, command);
        }

        if (sender.func_70003_b(level, command)) {
            return true;
        }

        MinecraftServer base = MinecraftServer.func_71276_C();
        if (base instanceof IntegratedServer) {
            String owner = base.func_71214_G();
            return owner != null && owner.equalsIgnoreCase(sender.func_70005_c_());
        }

        return false;
    }
}
