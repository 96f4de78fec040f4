// Stand-in for Minecraft's /kick <targets> [reason].
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class KickCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("kick")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(context -> kickPlayers(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                                Component.translatable("multiplayer.disconnect.kicked")))
                        .then(Commands.argument("reason", MessageArgument.message())
                                .executes(context -> kickPlayers(context.getSource(), EntityArgument.getPlayers(context, "targets"),
                                        MessageArgument.getMessage(context, "reason"))))));
    }

    private static int kickPlayers(CommandSourceStack source, Collection<ServerPlayer> targets, Component reason) {
        // This stub kicks every target, unlike Minecraft, which refuses in a singleplayer world
        // that is not published and will not kick the singleplayer owner.
        for (ServerPlayer target : targets) {
            target.connection.disconnect(reason);
            source.sendSuccess(() -> Component.translatable("commands.kick.success", target.getDisplayName(), reason), true);
        }
        return targets.size();
    }
}
