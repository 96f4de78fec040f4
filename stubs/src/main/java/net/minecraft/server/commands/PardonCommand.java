// Stand-in for Minecraft's /pardon <targets>.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserBanList;

public class PardonCommand {
    private static final SimpleCommandExceptionType ERROR_NOT_BANNED =
            new SimpleCommandExceptionType(Component.translatable("commands.pardon.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pardon")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                java.util.List.of(context.getSource().getServer().getPlayerList().getBans().getUserList()), builder))
                        .executes(context -> pardonPlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets")))));
    }

    private static int pardonPlayers(CommandSourceStack source, Collection<NameAndId> targets) throws CommandSyntaxException {
        UserBanList bans = source.getServer().getPlayerList().getBans();
        int count = 0;
        for (NameAndId target : targets) {
            if (bans.isBanned(target)) {
                bans.remove(target);
                count++;
                source.sendSuccess(() -> Component.translatable("commands.pardon.success", target.name()), true);
            }
        }
        if (count == 0) {
            throw ERROR_NOT_BANNED.create();
        }
        return count;
    }
}
