// Stand-in for Minecraft's /deop <targets>.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

public class DeOpCommands {
    private static final SimpleCommandExceptionType ERROR_NOT_OP =
            new SimpleCommandExceptionType(Component.translatable("commands.deop.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deop")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(context -> deopPlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets")))));
    }

    private static int deopPlayers(CommandSourceStack source, Collection<NameAndId> players) throws CommandSyntaxException {
        PlayerList playerList = source.getServer().getPlayerList();
        int count = 0;
        for (NameAndId player : players) {
            if (playerList.getOps().get(player) != null) {
                playerList.deop(player);
                count++;
                source.sendSuccess(() -> Component.translatable("commands.deop.success", player.name()), true);
            }
        }
        if (count == 0) {
            throw ERROR_NOT_OP.create();
        }
        // Returns without any kicking, whereas Minecraft's deop calls the server's
        // kickUnlistedPlayers after at least one player was deopped.
        return count;
    }
}
