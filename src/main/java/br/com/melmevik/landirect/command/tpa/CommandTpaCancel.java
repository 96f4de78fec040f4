/*
 * Lets a requester withdraw their own pending request. TpaManager.cancelOutgoing finds it through
 * the requester's reverse index and removes it. It reports NONE when there is no request and
 * EXPIRED when the request had already timed out. On success the requester is told, and so is the
 * target if byUuid still finds them online.
 */
package br.com.melmevik.landirect.command.tpa;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;

public class CommandTpaCancel extends CommandBase {

    public String func_71517_b() { return "tpcancel"; }
    public String func_71518_a(ICommandSender sender) { return "/tpcancel"; }
    public int func_82362_a() { return 0; }
    public boolean func_71519_b(ICommandSender sender) { return true; }

    public void func_71515_b(ICommandSender sender, String[] args) {
        EntityPlayerMP requester = TpaCommandUtil.senderPlayer(sender);
        TpaManager.ConsumeResult result = TpaManager.cancelOutgoing(requester.func_110124_au(), System.currentTimeMillis());
        if (result.state == TpaManager.ConsumeState.NONE) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.none_outgoing");
            return;
        }
        if (result.state == TpaManager.ConsumeState.EXPIRED) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.expired");
            return;
        }

        // Only the target UUID from the removed request is left, so the target may be offline, in
        // which case byUuid returns null.
        EntityPlayerMP target = TpaCommandUtil.byUuid(result.request.target);
        TpaCommandUtil.msgKeyColored(requester, EnumChatFormatting.YELLOW, "tpa.cancelled_requester");
        if (target != null) TpaCommandUtil.msgKeyColored(target, EnumChatFormatting.YELLOW, "tpa.cancelled_target", requester.func_70005_c_());
    }
}
