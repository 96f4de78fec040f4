// Stand-in for Minecraft's /whitelist on|off|list|add <targets>|remove <targets>.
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
import net.minecraft.server.players.UserWhiteList;
import net.minecraft.server.players.UserWhiteListEntry;

public class WhitelistCommand {
    private static final SimpleCommandExceptionType ERROR_ALREADY_ENABLED =
            new SimpleCommandExceptionType(Component.translatable("commands.whitelist.alreadyOn"));
    private static final SimpleCommandExceptionType ERROR_ALREADY_DISABLED =
            new SimpleCommandExceptionType(Component.translatable("commands.whitelist.alreadyOff"));
    private static final SimpleCommandExceptionType ERROR_ALREADY_WHITELISTED =
            new SimpleCommandExceptionType(Component.translatable("commands.whitelist.add.failed"));
    private static final SimpleCommandExceptionType ERROR_NOT_WHITELISTED =
            new SimpleCommandExceptionType(Component.translatable("commands.whitelist.remove.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Has no reload branch, unlike Minecraft's /whitelist, which also offers /whitelist reload
        // to read the list file again.
        dispatcher.register(Commands.literal("whitelist")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.literal("on").executes(context -> enable(context.getSource(), true)))
                .then(Commands.literal("off").executes(context -> enable(context.getSource(), false)))
                .then(Commands.literal("list").executes(context -> showList(context.getSource())))
                .then(Commands.literal("add").then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(context -> addPlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets")))))
                .then(Commands.literal("remove").then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(context -> removePlayers(context.getSource(), GameProfileArgument.getGameProfiles(context, "targets"))))));
    }

    private static int enable(CommandSourceStack source, boolean on) throws CommandSyntaxException {
        if (source.getServer().isUsingWhitelist() == on) {
            throw (on ? ERROR_ALREADY_ENABLED : ERROR_ALREADY_DISABLED).create();
        }
        // Enabling here only sets the flag; Minecraft's command then also kicks online players who
        // are not on the whitelist.
        source.getServer().setUsingWhitelist(on);
        source.sendSuccess(() -> Component.translatable(on ? "commands.whitelist.enabled" : "commands.whitelist.disabled"), true);
        return 1;
    }

    private static int showList(CommandSourceStack source) {
        String[] names = source.getServer().getPlayerList().getWhiteListNames();
        if (names.length == 0) {
            source.sendSuccess(() -> Component.translatable("commands.whitelist.none"), false);
        } else {
            source.sendSuccess(() -> Component.translatable("commands.whitelist.list", names.length, String.join(", ", names)), false);
        }
        return names.length;
    }

    private static int addPlayers(CommandSourceStack source, Collection<NameAndId> targets) throws CommandSyntaxException {
        UserWhiteList whitelist = source.getServer().getPlayerList().getWhiteList();
        int count = 0;
        for (NameAndId target : targets) {
            if (!whitelist.isWhiteListed(target)) {
                whitelist.add(new UserWhiteListEntry(target));
                count++;
                source.sendSuccess(() -> Component.translatable("commands.whitelist.add.success", target.name()), true);
            }
        }
        if (count == 0) {
            throw ERROR_ALREADY_WHITELISTED.create();
        }
        return count;
    }

    private static int removePlayers(CommandSourceStack source, Collection<NameAndId> targets) throws CommandSyntaxException {
        UserWhiteList whitelist = source.getServer().getPlayerList().getWhiteList();
        int count = 0;
        for (NameAndId target : targets) {
            if (whitelist.isWhiteListed(target)) {
                // Removing entries kicks no one here, unlike Minecraft, which then kicks online
                // players no longer allowed while the whitelist is on.
                whitelist.remove(target);
                count++;
                source.sendSuccess(() -> Component.translatable("commands.whitelist.remove.success", target.name()), true);
            }
        }
        if (count == 0) {
            throw ERROR_NOT_WHITELISTED.create();
        }
        return count;
    }
}
