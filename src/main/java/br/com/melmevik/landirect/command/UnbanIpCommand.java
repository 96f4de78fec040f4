/*
 * Lifts an IP ban given either the address itself or a player name that WorldIpBanAliasStore maps
 * to a banned address, then drops that alias. Address matching ignores letter case, but the entry
 * is removed under its stored spelling. Tab completion offers banned addresses first, then active
 * alias names, without duplicates.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldIpBanAliasStore;
import br.com.melmevik.landirect.util.LanDirectText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.UserListIPBans;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;

public final class UnbanIpCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "unban-ip";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/unban-ip <IP|player>";
    }

    @Override
    public int func_82362_a() {
        // Requires permission level 3, which the superclass check in the method below enforces.
        return 3;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Usable only when func_152689_b on the IP ban list returns true and the inherited level
        // check passes.
        return server.func_184103_al().func_72363_f().func_152689_b() && super.func_184882_a(server, sender);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Exactly one non-blank argument; e.g. "/unban-ip" or "/unban-ip a b" throws a usage
        // error.
        if (args.length != 1 || args[0].trim().isEmpty()) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        String target = args[0];
        // A known alias is swapped for the address it was banned under; anything else is taken as
        // an address as typed.
        String resolved = WorldIpBanAliasStore.resolve(server, target).orElse(target);
        UserListIPBans banList = server.func_184103_al().func_72363_f();
        // func_152685_a lists the banned keys; the not-found message echoes what the sender typed,
        // not the resolved value.
        if (!containsIgnoreCase(banList.func_152685_a(), resolved)) {
            sender.func_145747_a(LanDirectText.component(sender, "unban_ip.not_found", target)
                .func_150255_a(new Style().func_150238_a(TextFormatting.RED)));
            return;
        }
        // The entry is removed under the letter case it was stored with.
        for (String address : banList.func_152685_a()) {
            // If several entries differ only by case, the last one listed wins.
            if (address.equalsIgnoreCase(resolved)) {
                resolved = address;
            }
        }
        banList.func_152684_c(resolved);
        // Runs only after the ban entry is removed, and receives both the typed target and the
        // stored address spelling.
        WorldIpBanAliasStore.forget(server, target, resolved);
        sender.func_145747_a(LanDirectText.component(sender, "unban_ip.success", resolved)
            .func_150255_a(new Style().func_150238_a(TextFormatting.GREEN)));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
        @Nullable BlockPos targetPos) {
        // Suggestions are given only for the first argument.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // LinkedHashSet drops an alias equal to a banned address and keeps addresses ahead of
        // aliases.
        Set<String> values = new LinkedHashSet<>();
        for (String address : server.func_184103_al().func_72363_f().func_152685_a()) {
            values.add(address);
        }
        values.addAll(WorldIpBanAliasStore.activeAliases(server).keySet());
        // func_175762_a narrows the list to entries that start with the last argument.
        return func_175762_a(args, new ArrayList<>(values));
    }

    /**
     * Case-insensitive linear search; returns false for an empty array.
     */
    private static boolean containsIgnoreCase(String[] values, String target) {
        for (String value : values) {
            if (value.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }
}
