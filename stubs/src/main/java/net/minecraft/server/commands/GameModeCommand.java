// Stand-in for Minecraft's /gamemode <mode> [targets].
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("gamemode", GameModeArgument.gameMode())
                        .executes(context -> setMode(context.getSource(), List.of(context.getSource().getPlayerOrException()),
                                GameModeArgument.getGameMode(context, "gamemode")))
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(context -> setMode(context.getSource(), EntityArgument.getPlayers(context, "target"),
                                        GameModeArgument.getGameMode(context, "gamemode"))))));
    }

    private static int setMode(CommandSourceStack source, Collection<ServerPlayer> players, GameType gameType) {
        int changed = 0;
        for (ServerPlayer player : players) {
            if (player.setGameMode(gameType)) {
                Component mode = Component.translatable("gameMode." + gameType.getName());
                if (source.getEntity() == player) {
                    source.sendSuccess(() -> Component.translatable("commands.gamemode.success.self", mode), true);
                } else {
                    // This stub always tells the changed player, unlike Minecraft, which sends
                    // this message only when the sendCommandFeedback game rule is on.
                    player.sendSystemMessage(Component.translatable("gameMode.changed", mode));
                    source.sendSuccess(() -> Component.translatable("commands.gamemode.success.other", player.getDisplayName(), mode), true);
                }
                changed++;
            }
        }
        return changed;
    }
}
