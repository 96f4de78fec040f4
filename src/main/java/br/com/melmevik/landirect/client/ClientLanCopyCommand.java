/*
 * Client-side /lancopy command: when a LAN session is open it puts the session's address on the
 * system clipboard and confirms in chat. Otherwise it tells the local player the session isn't
 * open. Anyone may run it, since the required level is zero and the permission check always
 * passes.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.server.LanSession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.resources.I18n;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public final class ClientLanCopyCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "lancopy";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/lancopy";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Without a client player there is nowhere to send feedback, so the command does nothing.
        if (minecraft.field_71439_g == null) {
            return;
        }
        if (!LanSession.isOpen()) {
            minecraft.field_71439_g.func_145747_a(new TextComponentString(
                TextFormatting.RED + I18n.func_135052_a("landirect.command.status.not_open")));
            return;
        }
        String address = LanSession.getAddress();
        // Falls back to the loopback host with the session port, e.g. port 25565 gives
        // "localhost:25565".
        if (address == null || address.isEmpty()) {
            address = "localhost:" + LanSession.getPort();
        }
        // Writes the address to the system clipboard before the success message is shown.
        GuiScreen.func_146275_d(address);
        minecraft.field_71439_g.func_145747_a(new TextComponentString(
            TextFormatting.GREEN + I18n.func_135052_a("landirect.message.copy_success")));
    }
}
