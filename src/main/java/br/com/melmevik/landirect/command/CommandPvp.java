/*
 * Shows or sets world PvP on the integrated server for senders at permission level 2. Setting it
 * does four things: it updates the config's pvp field, applies it to the server, writes the config
 * with save and republishes it through LanRuntimeState with the existing address and Radmin state.
 * A save that throws is swallowed, so the server change still applies.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldLanConfig;
import br.com.melmevik.landirect.server.LanRuntimeState;
import br.com.melmevik.landirect.util.LanDirectText;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandPvp extends CommandBase {

    @Override
    public String func_71517_b() {
        return "pvp";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/pvp <on|off|status>";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        MinecraftServer base = MinecraftServer.func_71276_C();
        // Returns silently, with no message, when the server is not integrated.
        if (!(base instanceof IntegratedServer))
            return;

        IntegratedServer server = (IntegratedServer) base;
        WorldLanConfig cfg = LanRuntimeState.getConfig();

        if (cfg == null) {
            cfg = WorldLanConfig.load(server);
        }

        // No argument, or status, only reports the live server flag; any arguments after status
        // are ignored.
        if (args.length == 0 || "status".equalsIgnoreCase(args[0])) {

            sender.func_145747_a(new ChatComponentText(
                    (server.func_71219_W() ? EnumChatFormatting.GREEN : EnumChatFormatting.RED) +
                            (server.func_71219_W() ? LanDirectText.text(sender, "pvp.status.on") : LanDirectText.text(sender, "pvp.status.off"))));
            return;
        }

        // All other calls need exactly one argument, so /pvp on now gets the usage text.
        if (args.length != 1) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                    (LanDirectText.isPt(sender) ? "Uso: /pvp <on|off|status>" : "Usage: /pvp <on|off|status>")));
            return;
        }

        // on/true and off/false match ignoring case; anything else, such as yes, gets the usage
        // text and leaves PvP unchanged.
        if ("on".equalsIgnoreCase(args[0]) || "true".equalsIgnoreCase(args[0])) {
            cfg.pvp = true;
        } else if ("off".equalsIgnoreCase(args[0]) || "false".equalsIgnoreCase(args[0])) {
            cfg.pvp = false;
        } else {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                    (LanDirectText.isPt(sender) ? "Uso: /pvp <on|off|status>" : "Usage: /pvp <on|off|status>")));
            return;
        }

        server.func_71188_g(cfg.pvp);

        try {
            cfg.save(server);
        } catch (Exception ignored) {
        }

        // Stores the config so that one loaded above becomes the copy later commands read.
        LanRuntimeState.set(cfg, LanRuntimeState.getAddress(), LanRuntimeState.getRadminState());

        sender.func_145747_a(new ChatComponentText((cfg.pvp ? EnumChatFormatting.GREEN : EnumChatFormatting.RED) +
                (cfg.pvp ? LanDirectText.text(sender, "pvp.enabled") : LanDirectText.text(sender, "pvp.disabled"))));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Suggests on, off and status only for the first argument and returns null otherwise.
        return args.length == 1 ? func_71530_a(args, new String[]{"on", "off", "status"}) : null;
    }

}
