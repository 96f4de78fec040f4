/*
 * Implements /lanhelp, which any command source can run, as a colour-coded list of the mod's
 * commands. Each line pairs a command label with a translated description. Every player sees the
 * player section. The admin section is appended only when the source passes the gamemaster
 * permission check. All output is private feedback (never broadcast), and the command always
 * returns 1.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.util.LanDirectText;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class LanHelpCommand {
    private LanHelpCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lanhelp")
                .executes(context -> show(context.getSource())));
    }

    private static int show(CommandSourceStack source) {
        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.help.title").withStyle(ChatFormatting.GOLD), false);

        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.help.players_title").withStyle(ChatFormatting.WHITE), false);
        // The /tpa and /tpahere labels come from translation keys, so their argument syntax can be
        // localised. The later labels are fixed literals.
        landirect$line(source, LanDirectText.forSource(source, "landirect.command.help.tpa_syntax"), "landirect.command.help.tpa", ChatFormatting.AQUA);
        landirect$line(source, LanDirectText.forSource(source, "landirect.command.help.tpahere_syntax"), "landirect.command.help.tpahere", ChatFormatting.LIGHT_PURPLE);
        landirect$line(source, Component.literal("/tpaccept"), "landirect.command.help.tpaccept", ChatFormatting.GREEN);
        landirect$line(source, Component.literal("/tpdeny"), "landirect.command.help.tpdeny", ChatFormatting.RED);
        landirect$line(source, Component.literal("/tpcancel"), "landirect.command.help.tpcancel", ChatFormatting.YELLOW);
        landirect$line(source, Component.literal("/lanstatus"), "landirect.command.help.lanstatus", ChatFormatting.GOLD);

        // This check gates only what is shown. The listed admin commands enforce their own
        // permission requirements when run.
        if (Commands.LEVEL_GAMEMASTERS.check(source.permissions())) {
            // Sends an empty component as a blank separator line before the admin block.
            source.sendSuccess(Component::empty, false);
            source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.help.admin_title").withStyle(ChatFormatting.WHITE), false);
            landirect$line(source, Component.literal("/op  /deop  /kick"), "landirect.command.help.admin_players", ChatFormatting.AQUA);
            landirect$line(source, Component.literal("/ban  /unban  /ban-ip  /unban-ip"), "landirect.command.help.admin_bans", ChatFormatting.AQUA);
            landirect$line(source, Component.literal("/banlist  /whitelist"), "landirect.command.help.admin_access", ChatFormatting.AQUA);
            landirect$line(source, Component.literal("/pvp on|off|status"), "landirect.command.help.admin_pvp", ChatFormatting.YELLOW);
        }

        return 1;
    }

    /**
     * The command label is typed as Component, which has no withStyle, so copy() is used to get a
     * MutableComponent to colour. This also leaves the passed-in component unstyled. A line
     * renders as "label — description", with the dash in grey and the description in white.
     */
    private static void landirect$line(CommandSourceStack source, Component command, String descriptionKey, ChatFormatting color) {
        source.sendSuccess(() -> command.copy().withStyle(color)
                .append(Component.literal(" — ").withStyle(ChatFormatting.GRAY))
                .append(LanDirectText.forSource(source, descriptionKey).withStyle(ChatFormatting.WHITE)), false);
    }
}
