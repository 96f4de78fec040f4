// Stand-in for Minecraft's /banlist [ips|players].
package net.minecraft.server.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.BanListEntry;
import net.minecraft.server.players.PlayerList;

public class BanListCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("banlist")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .executes(context -> {
                    PlayerList playerList = context.getSource().getServer().getPlayerList();
                    List<BanListEntry<?>> all = new ArrayList<>(playerList.getBans().getEntries());
                    all.addAll(playerList.getIpBans().getEntries());
                    return showList(context.getSource(), all);
                })
                .then(Commands.literal("ips").executes(context ->
                        showList(context.getSource(), context.getSource().getServer().getPlayerList().getIpBans().getEntries())))
                .then(Commands.literal("players").executes(context ->
                        showList(context.getSource(), context.getSource().getServer().getPlayerList().getBans().getEntries()))));
    }

    private static int showList(CommandSourceStack source, Collection<? extends BanListEntry<?>> bans) {
        if (bans.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("commands.banlist.none"), false);
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("commands.banlist.list", bans.size()), false);
        for (BanListEntry<?> ban : bans) {
            source.sendSuccess(() -> Component.translatable("commands.banlist.entry", ban.getDisplayName(), ban.getSource(), ban.getReasonMessage()), false);
        }
        return bans.size();
    }
}
