// Stand-in for Minecraft's /ban <targets> [reason].
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

public class BanPlayerCommands {
    private static final SimpleCommandExceptionType ERROR_ALREADY_BANNED =
            new SimpleCommandExceptionType(Component.translatable("commands.ban.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ban")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(context -> banPlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets"), null))
                        .then(Commands.argument("reason", MessageArgument.message())
                                .executes(context -> banPlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets"),
                                        MessageArgument.getMessage(context, "reason"))))));
    }

    private static int banPlayers(CommandSourceStack source, Collection<NameAndId> targets, Component reason) throws CommandSyntaxException {
        UserBanList bans = source.getServer().getPlayerList().getBans();
        int count = 0;
        for (NameAndId target : targets) {
            if (bans.isBanned(target)) {
                continue;
            }
            UserBanListEntry entry = new UserBanListEntry(target, null, source.getTextName(), null, reason == null ? null : reason.getString());
            bans.add(entry);
            count++;
            source.sendSuccess(() -> Component.translatable("commands.ban.success", target.name(), entry.getReason()), true);
            ServerPlayer online = source.getServer().getPlayerList().getPlayer(target.id());
            if (online != null) {
                online.connection.disconnect(Component.translatable("multiplayer.disconnect.banned"));
            }
        }
        if (count == 0) {
            throw ERROR_ALREADY_BANNED.create();
        }
        return count;
    }
}
