/*
 * Sends the sender a two-language help listing. It has a gold title, then a player section with
 * the teleport and status commands. Senders who pass a level 2 check also get an administration
 * section. Every entry is formatted by line, which colors the command and appends a gray dash and
 * the description in white.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandLanHelp extends CommandBase {

    @Override
    public String func_71517_b() {
        return "lanhelp";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/lanhelp";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Returning true makes the help available to every sender, since the administration
        // entries are gated separately inside the handler.
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Decided once per call and reused for every label, so the whole listing is in Portuguese
        // when isPt is true and in English otherwise.
        boolean pt = LanDirectText.isPt(sender);

        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD +
                (pt ? "LAN Direct — Ajuda" : "LAN Direct — Help")));

        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.WHITE +
                (pt ? "Jogadores:" : "Players:")));
        // The argument placeholder is localized as well, giving for example /tpa <jogador> for a
        // Portuguese sender.
        line(sender, "/tpa " + (pt ? "<jogador>" : "<player>"),
                pt ? "Solicita teleporte até outro jogador." : "Requests a teleport to another player.",
                EnumChatFormatting.AQUA);
        line(sender, "/tpahere " + (pt ? "<jogador>" : "<player>"),
                pt ? "Solicita que outro jogador se teleporte até você." : "Requests another player to teleport to you.",
                EnumChatFormatting.LIGHT_PURPLE);
        line(sender, "/tpaccept", pt ? "Aceita o pedido de teleporte recebido." : "Accepts the received teleport request.",
                EnumChatFormatting.GREEN);
        line(sender, "/tpdeny", pt ? "Recusa o pedido de teleporte recebido." : "Denies the received teleport request.",
                EnumChatFormatting.RED);
        line(sender, "/tpcancel", pt ? "Cancela seu pedido de teleporte enviado." : "Cancels your sent teleport request.",
                EnumChatFormatting.YELLOW);
        line(sender, "/lanstatus", pt ? "Mostra o status atual do mundo LAN." : "Shows the current LAN world status.",
                EnumChatFormatting.GOLD);

        // Uses the sender's own permission check at level 2 under the name lanhelp, without the
        // owner exception that LanAdminPermissions grants to the admin command variants.
        if (sender.func_70003_b(2, "lanhelp")) {
            // An empty message acts as a blank line separating the two sections.
            sender.func_145747_a(new ChatComponentText(""));
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.WHITE +
                    (pt ? "Administração:" : "Administration:")));
            line(sender, "/op  /deop  /kick",
                    pt ? "Gerencia operadores e jogadores conectados." : "Manages operators and connected players.",
                    EnumChatFormatting.AQUA);
            line(sender, "/ban  /unban  /ban-ip  /unban-ip",
                    pt ? "Gerencia banimentos por jogador e IP." : "Manages player and IP bans.",
                    EnumChatFormatting.AQUA);
            line(sender, "/banlist  /whitelist",
                    pt ? "Mostra banimentos e controla acesso pela whitelist." : "Shows bans and controls whitelist access.",
                    EnumChatFormatting.AQUA);
            line(sender, "/pvp on|off|status",
                    pt ? "Controla o PvP do mundo sem reabrir a LAN." : "Controls world PvP without reopening LAN.",
                    EnumChatFormatting.YELLOW);

        }
    }

    /**
     * Builds one chat line as colored command, gray em dash, white description; for example
     * /tpaccept in green followed by its description in white.
     */
    private static void line(ICommandSender sender, String command, String description, EnumChatFormatting color) {
        sender.func_145747_a(new ChatComponentText(color + command + EnumChatFormatting.GRAY + " — " +
                EnumChatFormatting.WHITE + description));
    }

}
