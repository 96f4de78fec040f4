// Stand-in for Minecraft's /publish [allowCommands] [gamemode] [port]: opens the world to LAN.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

public class PublishCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.publish.failed"));
    private static final DynamicCommandExceptionType ERROR_ALREADY_PUBLISHED =
            new DynamicCommandExceptionType(port -> Component.translatable("commands.publish.alreadyPublished", port));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("publish")
                .requires(Commands.hasPermission(Commands.LEVEL_OWNERS))
                .executes(context -> publish(context.getSource(), HttpUtil.getAvailablePort(), false, null))
                .then(Commands.argument("allowCommands", BoolArgumentType.bool())
                        .executes(context -> publish(context.getSource(), HttpUtil.getAvailablePort(),
                                BoolArgumentType.getBool(context, "allowCommands"), null))
                        .then(Commands.argument("gamemode", GameModeArgument.gameMode())
                                .executes(context -> publish(context.getSource(), HttpUtil.getAvailablePort(),
                                        BoolArgumentType.getBool(context, "allowCommands"), GameModeArgument.getGameMode(context, "gamemode")))
                                .then(Commands.argument("port", IntegerArgumentType.integer(0, 65535))
                                        .executes(context -> publish(context.getSource(), IntegerArgumentType.getInteger(context, "port"),
                                                BoolArgumentType.getBool(context, "allowCommands"), GameModeArgument.getGameMode(context, "gamemode")))))));
    }

    private static int publish(CommandSourceStack source, int port, boolean allowCommands, GameType gameType)
            throws CommandSyntaxException {
        if (source.getServer().isPublished()) {
            throw ERROR_ALREADY_PUBLISHED.create(source.getServer().getPort());
        }
        if (!source.getServer().publishServer(MinecraftServer.MultiplayerScope.LAN, allowCommands, port)) {
            throw ERROR_FAILED.create();
        }
        if (gameType != null) {
            source.getServer().setWorldGameType(gameType);
        }
        source.sendSuccess(() -> Component.translatable("commands.publish.success", port), true);
        return port;
    }
}
