/*
 * Chat command lancopy copies nothing. It answers in red when LanRuntimeState holds no address.
 * Otherwise it sends a yellow notice under the copy_unavailable_legacy key. Permission level 0 and
 * an always-true usage check let every sender run it.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.server.LanRuntimeState;
import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public final class CommandLanCopy extends CommandBase {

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
    public boolean func_71519_b(ICommandSender sender) {
        // Returning true bypasses the level check, so any sender, op or not, may run it.
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {

        // A null address and an empty address both count as the LAN not being open.
        if (LanRuntimeState.getAddress() == null || LanRuntimeState.getAddress().length() == 0) {
            sender.func_145747_a(LanDirectText.component(sender, "status.not_open")
                    .func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED)));
            return;
        }

        // This branch is reached from the status command's copy button, which runs /lancopy.
        IChatComponent text = LanDirectText.component(sender, "copy_unavailable_legacy");
        text.func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.YELLOW));
        sender.func_145747_a(text);
    }
}
