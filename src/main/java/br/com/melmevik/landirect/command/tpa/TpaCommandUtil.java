/*
 * Collects the chat and player helpers shared by the tpa commands. Player lookups go through
 * CommandBase or a scan of the server's player list. Each message helper builds a
 * ChatComponentText and sends it back through the ICommandSender it was given. Text is either a
 * fixed pair of strings chosen by LanDirectText.isPt or a localized key resolved by
 * LanDirectText.component, with a ChatStyle added for color and, on the buttons, click and hover
 * actions.
 */
package br.com.melmevik.landirect.command.tpa;

import br.com.melmevik.landirect.util.LanDirectText;

import java.util.List;
import java.util.UUID;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.event.ClickEvent;
import net.minecraft.event.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;

final class TpaCommandUtil {

    private TpaCommandUtil() {}

    static EntityPlayerMP senderPlayer(ICommandSender sender) {
        return CommandBase.func_71521_c(sender);
    }

    static EntityPlayerMP player(String name, ICommandSender sender) {
        return CommandBase.func_82359_c(sender, name);
    }

    /**
     * Returns the online player whose func_110124_au equals id, found by a linear scan of
     * field_72404_b. Returns null when id is null, no server instance exists, or no entry matches;
     * entries that are not EntityPlayerMP are skipped.
     */
    static EntityPlayerMP byUuid(UUID id) {
        if (id == null || MinecraftServer.func_71276_C() == null) return null;
        List players = MinecraftServer.func_71276_C().func_71203_ab().field_72404_b;
        for (Object o : players) {
            if (o instanceof EntityPlayerMP) {
                EntityPlayerMP player = (EntityPlayerMP)o;
                if (id.equals(player.func_110124_au())) return player;
            }
        }
        return null;
    }

    static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    static void usage(ICommandSender sender, String ptSyntax, String enSyntax) {
        // isPt is asked once for the prefix and once for the syntax, so both halves come out in
        // the same language as long as isPt gives the same answer for this sender.
        ChatComponentText component = new ChatComponentText((LanDirectText.isPt(sender) ? "Uso: " : "Usage: ") + (LanDirectText.isPt(sender) ? ptSyntax : enSyntax));
        component.func_150255_a(new ChatStyle().func_150238_a(EnumChatFormatting.RED));
        sender.func_145747_a(component);
    }

    static void msgKey(ICommandSender sender, String key, Object... args) {
        sender.func_145747_a(LanDirectText.component(sender, key, args));
    }

    /**
     * The color is set on the component's own style, and the key and args are passed unchanged to
     * LanDirectText.component.
     */
    static void msgKeyColored(ICommandSender sender, EnumChatFormatting color, String key, Object... args) {
        ChatComponentText component = LanDirectText.component(sender, key, args);
        component.func_150255_a(new ChatStyle().func_150238_a(color));
        sender.func_145747_a(component);
    }

    static void sendAcceptDenyButtons(ICommandSender target) {
        boolean pt = LanDirectText.isPt(target);
        ChatComponentText accept = new ChatComponentText(pt ? "[ACEITAR]" : "[ACCEPT]");
        // Clicking this part runs /tpaccept, the command handled by CommandTpaAccept.
        accept.func_150255_a(new ChatStyle()
            .func_150238_a(EnumChatFormatting.GREEN)
            .func_150227_a(Boolean.TRUE)
            .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"))
            .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ChatComponentText(pt ? "Clique para aceitar o pedido de teleporte." : "Click to accept the teleport request."))));

        // The two leading spaces separate this button from the accept button, since both are sent
        // in one line.
        ChatComponentText deny = new ChatComponentText(pt ? "  [RECUSAR]" : "  [DENY]");
        deny.func_150255_a(new ChatStyle()
            .func_150238_a(EnumChatFormatting.RED)
            .func_150227_a(Boolean.TRUE)
            .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"))
            .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ChatComponentText(pt ? "Clique para recusar o pedido de teleporte." : "Click to deny the teleport request."))));

        // both buttons are sent as a single chat line
        accept.func_150257_a(deny);
        target.func_145747_a(accept);
    }

    static List completePlayers(String[] args) {
        return CommandBase.func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
    }
}
