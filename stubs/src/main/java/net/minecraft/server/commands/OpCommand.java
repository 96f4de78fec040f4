// Stand-in for Minecraft's OpCommand: making players operators.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

/**
 * Unlike Minecraft's OpCommand, this stub has no register method, so it never adds an /op command.
 */
public class OpCommand {
    private static final SimpleCommandExceptionType ERROR_ALREADY_OP =
            new SimpleCommandExceptionType(Component.translatable("commands.op.failed"));

    private static int opPlayers(CommandSourceStack source, Collection<NameAndId> players) throws CommandSyntaxException {
        PlayerList playerList = source.getServer().getPlayerList();
        int count = 0;
        for (NameAndId player : players) {
            if (!playerList.isOp(player)) {
                playerList.op(player);
                count++;
                source.sendSuccess(() -> Component.translatable("commands.op.success", player.name()), true);
            }
        }
        if (count == 0) {
            throw ERROR_ALREADY_OP.create();
        }
        return count;
    }
}
