/*
 * Handles the player command that asks another player for permission to teleport to them. It needs
 * exactly one argument, resolves the sender and the named player, rejects a request to oneself,
 * and passes both UUIDs to TpaManager.create with here set to false. Each refusal state from
 * create becomes a red message and ends the call. On success the requester gets a confirmation,
 * and the target gets the incoming notice, clickable accept and deny buttons, and the expiry time.
 */
package br.com.melmevik.landirect.command.tpa;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumChatFormatting;

public class CommandTpa extends CommandBase {

    public String func_71517_b() { return "tpa"; }
    public String func_71518_a(ICommandSender sender) { return "/tpa <player>"; }
    public int func_82362_a() { return 0; }
    public boolean func_71519_b(ICommandSender sender) { return true; }

    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length != 1) {
            TpaCommandUtil.usage(sender, "/tpa <jogador>", "/tpa <player>");
            return;
        }

        EntityPlayerMP from = TpaCommandUtil.senderPlayer(sender);
        EntityPlayerMP to = TpaCommandUtil.player(args[0], sender);
        // Players are compared by func_110124_au, the same UUID that TpaManager keys on, so a
        // player naming themselves is stopped before any request state is touched.
        if (from.func_110124_au().equals(to.func_110124_au())) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.self");
            return;
        }

        TpaManager.CreateResult result = TpaManager.create(
            from.func_110124_au(), to.func_110124_au(), false, System.currentTimeMillis());
        // Only a SUCCESS state gets past these three checks, so the target is told nothing unless
        // the request was stored.
        if (result.state == TpaManager.CreateState.REQUESTER_BUSY) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.requester_busy");
            return;
        }
        if (result.state == TpaManager.CreateState.TARGET_BUSY) {
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.target_busy", to.func_70005_c_());
            return;
        }
        if (result.state == TpaManager.CreateState.COOLDOWN) {
            // round the remaining milliseconds up to whole seconds
            long seconds = (result.cooldownRemaining + 999L) / 1000L;
            TpaCommandUtil.msgKeyColored(sender, EnumChatFormatting.RED, "tpa.cooldown", seconds);
            return;
        }

        TpaCommandUtil.msgKeyColored(from, EnumChatFormatting.GREEN, "tpa.sent", to.func_70005_c_());
        TpaCommandUtil.msgKeyColored(to, EnumChatFormatting.YELLOW, "tpa.incoming", from.func_70005_c_());
        TpaCommandUtil.sendAcceptDenyButtons(to);
        // REQUEST_TIMEOUT_MS of 30000 divided by 1000 shows 30 seconds.
        TpaCommandUtil.msgKeyColored(to, EnumChatFormatting.GRAY, "tpa.expires", (int) (TpaManager.REQUEST_TIMEOUT_MS / 1000L));
    }

    public List func_71516_a(ICommandSender sender, String[] args) {
        return args.length == 1 ? TpaCommandUtil.completePlayers(args) : null;
    }

    /**
     * Returns true only for index 0, the single player argument.
     */
    public boolean func_82358_a(String[] args, int index) { return index == 0; }
}
