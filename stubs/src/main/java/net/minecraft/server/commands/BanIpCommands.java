// Stand-in for Minecraft's BanIpCommands: banning an IP, given as is or as an online player's.
package net.minecraft.server.commands;

import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;

/**
 * Unlike Minecraft's BanIpCommands, this stub has no register method, so it never adds a /ban-ip
 * command and nothing in this class calls its private methods.
 */
public class BanIpCommands {
    static final Pattern IP_ADDRESS_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$");
    private static final SimpleCommandExceptionType ERROR_INVALID_IP =
            new SimpleCommandExceptionType(Component.translatable("commands.banip.invalid"));
    private static final SimpleCommandExceptionType ERROR_ALREADY_BANNED =
            new SimpleCommandExceptionType(Component.translatable("commands.banip.failed"));

    private static int banIpOrName(CommandSourceStack source, String target, Component reason) throws CommandSyntaxException {
        if (IP_ADDRESS_PATTERN.matcher(target).matches()) {
            return banIp(source, target, reason);
        }
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(target);
        if (player != null) {
            return banIp(source, player.getIpAddress(), reason);
        }
        throw ERROR_INVALID_IP.create();
    }

    private static int banIp(CommandSourceStack source, String ip, Component reason) throws CommandSyntaxException {
        IpBanList bans = source.getServer().getPlayerList().getIpBans();
        if (bans.isBanned(ip)) {
            throw ERROR_ALREADY_BANNED.create();
        }
        IpBanListEntry entry = new IpBanListEntry(ip, null, source.getTextName(), null, reason == null ? null : reason.getString());
        bans.add(entry);
        List<ServerPlayer> affected = source.getServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.getIpAddress().equals(ip)).toList();
        source.sendSuccess(() -> Component.translatable("commands.banip.success", ip, entry.getReason()), true);
        if (!affected.isEmpty()) {
            String names = String.join(", ", affected.stream().map(ServerPlayer::getScoreboardName).toList());
            source.sendSuccess(() -> Component.translatable("commands.banip.info", affected.size(), names), true);
        }
        for (ServerPlayer player : affected) {
            player.connection.disconnect(Component.translatable("multiplayer.disconnect.ip_banned"));
        }
        return affected.size();
    }
}
