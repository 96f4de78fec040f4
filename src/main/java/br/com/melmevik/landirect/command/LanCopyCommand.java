/*
 * Server-side /lancopy: copies the open LAN session's address to the clipboard of the client
 * running the integrated server. This happens only when the command comes from that same client's
 * player. Other senders, such as the console or remote players, get a notice that copying is
 * unavailable. Each outcome sends a LanDirectText message keyed and colored for it.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.server.LanSession;
import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;

public final class LanCopyCommand extends CommandBase {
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
    public void func_184881_a(MinecraftServer server, final ICommandSender sender, String[] args) throws CommandException {
        if (!LanSession.isOpen()) {
            sender.func_145747_a(LanDirectText.component(sender, "status.not_open")
                .func_150255_a(new Style().func_150238_a(TextFormatting.RED)));
            return;
        }

        String configuredAddress = LanSession.getAddress();
        // An unset or empty session address becomes "localhost:" plus the session port.
        final String address = configuredAddress == null || configuredAddress.isEmpty()
            ? "localhost:" + LanSession.getPort()
            : configuredAddress;

        // Non-player senders such as the console cannot receive a clipboard copy.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(LanDirectText.component(sender, "copy_unavailable_legacy")
                .func_150255_a(new Style().func_150238_a(TextFormatting.YELLOW)));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        Minecraft minecraft = Minecraft.func_71410_x();
        // UUID comparison limits the copy to the player on this machine; a remote LAN player's
        // clipboard belongs to another machine.
        if (minecraft.field_71439_g == null
            || !minecraft.field_71439_g.func_110124_au().equals(player.func_110124_au())) {
            sender.func_145747_a(LanDirectText.component(sender, "copy_unavailable_legacy")
                .func_150255_a(new Style().func_150238_a(TextFormatting.YELLOW)));
            return;
        }

        // The command runs on the server thread, so the clipboard write is scheduled on the client
        // thread; address is final so the runnable can capture it.
        minecraft.func_152344_a(new Runnable() {
            @Override
            public void run() {
                GuiScreen.func_146275_d(address);
            }
        });
        // Reported right away, even though the copy itself runs later on the client thread.
        sender.func_145747_a(LanDirectText.component(sender, "copy_success")
            .func_150255_a(new Style().func_150238_a(TextFormatting.GREEN)));
    }
}
