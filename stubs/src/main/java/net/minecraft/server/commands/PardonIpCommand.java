// Stand-in for Minecraft's /pardon-ip <target>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.IpBanList;

public class PardonIpCommand {
    private static final SimpleCommandExceptionType ERROR_INVALID =
            new SimpleCommandExceptionType(Component.translatable("commands.pardonip.invalid"));
    private static final SimpleCommandExceptionType ERROR_NOT_BANNED =
            new SimpleCommandExceptionType(Component.translatable("commands.pardonip.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pardon-ip")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                java.util.List.of(context.getSource().getServer().getPlayerList().getIpBans().getUserList()), builder))
                        .executes(context -> unban(context.getSource(), StringArgumentType.getString(context, "target")))));
    }

    private static int unban(CommandSourceStack source, String ip) throws CommandSyntaxException {
        if (!BanIpCommands.IP_ADDRESS_PATTERN.matcher(ip).matches()) {
            throw ERROR_INVALID.create();
        }
        IpBanList bans = source.getServer().getPlayerList().getIpBans();
        if (!bans.isBanned(ip)) {
            throw ERROR_NOT_BANNED.create();
        }
        bans.remove(ip);
        source.sendSuccess(() -> Component.translatable("commands.pardonip.success", ip), true);
        return 1;
    }
}
