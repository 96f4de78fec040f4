/*
 * Adds operator-only /ban-ip and /unban-ip command trees that accept either a raw IP or a
 * name-like token. Banning passes the target and optional reason to a mixin invoker. Unbanning
 * first maps the token to an IP through the per-world alias store, removes that IP from the
 * server's IP ban list, saves it, and then drops the alias. Tab completion for /unban-ip offers
 * both banned IPs and the aliases that point at them.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldIpBanAliasStore;
import br.com.melmevik.landirect.mixin.accessor.BanIpCommandsInvoker;
import br.com.melmevik.landirect.util.LanDirectText;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.server.players.IpBanList;

public final class IpBanEnhancement {
    private IpBanEnhancement() {
    }

    public static void registerBanIp(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The target is a single word with no spaces and is completed from online player names.
        // Running without a reason passes null to the invoker; the reason branch passes the parsed
        // message instead.
        dispatcher.register(Commands.literal("ban-ip")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getOnlinePlayerNames(), builder))
                        .executes(context -> BanIpCommandsInvoker.landirect$banIpOrName(context.getSource(), StringArgumentType.getString(context, "target"), null))
                        .then(Commands.argument("reason", MessageArgument.message())
                                .executes(context -> BanIpCommandsInvoker.landirect$banIpOrName(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "target"),
                                        MessageArgument.getMessage(context, "reason")
                                )))));
    }

    public static void registerUnbanIp(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("unban-ip")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // Suggest both the banned IPs and the aliases that map to them
                            Set<String> suggestions = new LinkedHashSet<>();
                            // A LinkedHashSet keeps banned IPs first and aliases after them, and
                            // lists a string only once if it is both.
                            IpBanList list = context.getSource().getServer().getPlayerList().getIpBans();
                            for (String ip : list.getUserList()) {
                                suggestions.add(ip);
                            }
                            suggestions.addAll(WorldIpBanAliasStore.activeAliases(context.getSource().getServer()).keySet());
                            return SharedSuggestionProvider.suggest(suggestions, builder);
                        })
                        .executes(context -> unban(context.getSource(), StringArgumentType.getString(context, "target")))));
    }

    /**
     * Returns 1 when an IP ban was removed and 0 when nothing matched. The not-found message
     * quotes the token the user typed, not the resolved IP.
     */
    private static int unban(CommandSourceStack source, String token) {
        // An alias resolves to its stored IP. A token with no alias, such as a plain IP, falls
        // through unchanged and is checked against the ban list as is.
        String ip = WorldIpBanAliasStore.resolve(source.getServer(), token).orElse(token);
        IpBanList list = source.getServer().getPlayerList().getIpBans();
        if (!list.isBanned(ip)) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.unban_ip.not_found", token).withStyle(ChatFormatting.RED));
            return 0;
        }

        list.remove(ip);
        try {
            list.save();
        } catch (IOException ignored) {
        }
        // Runs only after a ban was actually removed, so a failed lookup leaves the alias mapping
        // in place.
        WorldIpBanAliasStore.forget(source.getServer(), token, ip);
        // The true flag lets this feedback also reach other operators and the server log. The
        // message shows the resolved IP.
        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.unban_ip.success", ip).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}
