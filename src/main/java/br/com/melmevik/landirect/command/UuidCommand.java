/*
 * Reports, for a world opened to LAN on the integrated server, whether the UUID fixer is active
 * and which UUID is pinned for a player name. With no argument it prints the fixer state from the
 * world's saved LAN settings. With a valid name it reads LegacyUuidStore under the world root and
 * prints the UUID and its kind. Each failure, including a store read error, ends in a chat message
 * instead of an exception.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.uuidfixer.LegacyUuidStore;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public final class UuidCommand extends CommandBase {
    @Override
    public String func_71517_b() {
        return "uuid";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/uuid [player]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        if (!(server instanceof IntegratedServer)) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Open your world to LAN first."));
            return;
        }
        IntegratedServer local = (IntegratedServer) server;
        // func_71344_c must be true, meaning the integrated server has been shared to LAN.
        if (!local.func_71344_c()) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Open your world to LAN first."));
            return;
        }
        WorldLanSettingsStore.Settings settings = WorldLanSettingsStore.load(local);
        // The fixer counts as on only in offline mode with its flag set; missing settings read as
        // off.
        boolean enabled = settings != null && !settings.onlineMode && settings.uuidFixer;
        if (args.length == 0) {
            sender.func_145747_a(new TextComponentString(TextFormatting.GOLD + "UUID Fixer: " + enabled));
            return;
        }
        // Accepts 1 to 16 letters, digits or underscores, e.g. "Steve_99" passes while "a-b" or a
        // 17-character name fails.
        if (args.length != 1 || !args[0].matches("[A-Za-z0-9_]{1,16}")) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + func_71518_a(sender)));
            return;
        }
        // Any error while opening or reading the store is caught and reported in chat.
        try {
            LegacyUuidStore.Identity identity = new LegacyUuidStore(
                WorldLanSettingsStore.worldRoot(local)).get(args[0]);
            if (identity == null) {
                sender.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "No pinned UUID for " + args[0]));
            } else {
                sender.func_145747_a(new TextComponentString(TextFormatting.AQUA + args[0] + ": " +
                    identity.uuid + " (" + identity.kind + ")"));
            }
        } catch (Exception exception) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Unable to read UUID store."));
        }
    }
}
