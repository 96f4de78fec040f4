/*
 * Lets the target of a pending request refuse it. It uses the same TpaManager.takeIncoming call as
 * accept, so the request is removed and the same NONE and EXPIRED messages apply, but no one is
 * moved. The target gets a confirmation, and the requester is told who refused when byUuid finds
 * them online.
 */
package br.com.melmevik.landirect.command.tpa;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;

public class CommandTpaDeny extends CommandBase {

    public String func_71517_b() { return "tpdeny"; }
    public String func_71518_a(ICommandSender sender) { return "/tpdeny"; }
    public int func_82362_a() { return 0; }
    public boolean func_71519_b(ICommandSender sender) { return true; }

    public void func_71515_b(ICommandSender sender, String[] args) {
        EntityPlayerMP target = TpaCommandUtil.senderPlayer(sender);
        TpaManager.ConsumeResult result = TpaManager.takeIncoming(target.func_110124_au(), System.currentTimeMillis());
        if (result.state == TpaManager.ConsumeState.NONE) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.none_incoming");
            return;
        }
        if (result.state == TpaManager.ConsumeState.EXPIRED) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.expired");
            return;
        }

        EntityPlayerMP requester = TpaCommandUtil.byUuid(result.request.requester);
        TpaCommandUtil.msgKeyColored(target, EnumChatFormatting.YELLOW, "tpa.denied_target");
        // The requester may have left since sending, so the null check skips them instead of
        // failing.
        if (requester != null) TpaCommandUtil.msgKeyColored(requester, EnumChatFormatting.RED, "tpa.denied_requester", target.func_70005_c_());
    }
}
