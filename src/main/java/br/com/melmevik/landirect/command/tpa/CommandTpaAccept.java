/*
 * Lets the target of a pending request accept it and performs the teleport.
 * TpaManager.takeIncoming removes the request addressed to the sender and reports NONE, EXPIRED or
 * SUCCESS, and only SUCCESS continues. The requester is then looked up online by UUID, and both
 * players must share the same field_71093_bK. After that, one player is moved onto the other
 * according to the request's here flag, and each side gets a matching message.
 */
package br.com.melmevik.landirect.command.tpa;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;

public class CommandTpaAccept extends CommandBase {

    public String func_71517_b() { return "tpaccept"; }
    public String func_71518_a(ICommandSender sender) { return "/tpaccept"; }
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

        TpaManager.Request request = result.request;
        // takeIncoming has already removed the request, so if the requester is offline or the
        // check below fails, nothing is left pending and a new request must be sent.
        EntityPlayerMP requester = TpaCommandUtil.byUuid(request.requester);
        if (requester == null) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.requester_offline");
            return;
        }
        // On a mismatch both players are told, and no one is moved.
        if (requester.field_71093_bK != target.field_71093_bK) {
            TpaCommandUtil.msgKeyColored(target, EnumChatFormatting.RED, "tpa.cross_dimension");
            TpaCommandUtil.msgKeyColored(requester, EnumChatFormatting.RED, "tpa.cross_dimension");
            return;
        }

        // a "here" request moves the accepting player to the requester instead
        EntityPlayerMP moving = request.here ? target : requester;
        EntityPlayerMP destination = request.here ? requester : target;
        // func_70634_a receives the destination's field_70165_t, field_70163_u and field_70161_v
        // values as read when the command runs.
        moving.func_70634_a(destination.field_70165_t, destination.field_70163_u, destination.field_70161_v);
        // The message keys follow the same flag: tpahere.* for a here request and tpa.* otherwise.
        if (request.here) {
            TpaCommandUtil.msgKeyColored(target, EnumChatFormatting.GREEN, "tpahere.accepted_target", requester.func_70005_c_());
            TpaCommandUtil.msgKeyColored(requester, EnumChatFormatting.GREEN, "tpahere.accepted_requester", target.func_70005_c_());
        } else {
            TpaCommandUtil.msgKeyColored(target, EnumChatFormatting.GREEN, "tpa.accepted_target", requester.func_70005_c_());
            TpaCommandUtil.msgKeyColored(requester, EnumChatFormatting.GREEN, "tpa.accepted_requester", target.func_70005_c_());
        }
    }
}
