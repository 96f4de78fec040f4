/*
 * Reports an open LAN world's state in Portuguese or English. It covers player count against the
 * configured maximum, online mode, whitelist, live PvP flag, port and Radmin VPN state. When an
 * address is recorded, it adds a clickable button that runs /lancopy. Configuration comes from
 * LanRuntimeState, falling back to loading it from the world when none is held. Every value line
 * goes through sendValue with an uncolored label and a colored value.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldLanConfig;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.server.LanRuntimeState;
import br.com.melmevik.landirect.server.LegacyLanPublisher;
import br.com.melmevik.landirect.util.LanDirectText;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.event.ClickEvent;
import net.minecraft.event.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;

public class CommandLanStatus extends CommandBase {

    @Override
    public String func_71517_b() {
        return "lanstatus";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/lanstatus";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {

        MinecraftServer base = MinecraftServer.func_71276_C();

        // Stops with a red not-open message unless the server is integrated and LegacyLanPublisher
        // reports its LAN open, which also guarantees the cast below succeeds.
        if (!(base instanceof IntegratedServer) || !LegacyLanPublisher.isLanOpen((IntegratedServer) base)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                    LanDirectText.text(sender, "status.not_open")));
            return;
        }

        IntegratedServer server = (IntegratedServer) base;
        WorldLanConfig cfg = LanRuntimeState.getConfig();

        // A missing runtime config is loaded here on each call; the loaded copy is only read,
        // never stored back into LanRuntimeState.
        if (cfg == null) {
            cfg = WorldLanConfig.load(server);
        }

        boolean pt = LanDirectText.isPt(sender);

        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD +
                (pt ? "LAN Direct — Status do mundo" : "LAN Direct — World Status")));

        // Size of the server's player list, shown for example as 3/8 when cfg.maxPlayers is 8.
        int players = server.func_71203_ab().field_72404_b.size();
        sendValue(sender, pt ? "Jogadores: " : "Players: ", players + "/" + cfg.maxPlayers, EnumChatFormatting.AQUA);
        sendValue(sender, "Online Mode: ", Boolean.toString(cfg.onlineMode),
                cfg.onlineMode ? EnumChatFormatting.GREEN : EnumChatFormatting.YELLOW);
        sendValue(sender, "Whitelist: ", Boolean.toString(cfg.whitelist),
                cfg.whitelist ? EnumChatFormatting.GREEN : EnumChatFormatting.YELLOW);
        // PvP is read from the live server rather than from cfg.pvp, so it shows the server's
        // actual setting even if the config differs.
        sendValue(sender, "PvP: ",
                server.func_71219_W() ? "ON" : "OFF",
                server.func_71219_W() ? EnumChatFormatting.GREEN : EnumChatFormatting.RED);
        sendValue(sender, pt ? "Porta: " : "Port: ", Integer.toString(cfg.port), EnumChatFormatting.AQUA);

        // Takes the cached Radmin status, passing 1500L to getCachedStatusAndRefresh.
        RadminNetworkService.RadminStatus radmin = RadminNetworkService.getCachedStatusAndRefresh(1500L);
        String radminText;
        EnumChatFormatting radminColor;
        if (radmin.getState() == RadminNetworkService.State.DETECTED) {
            radminText = pt ? "Detectado ✓" : "Detected ✓";
            radminColor = EnumChatFormatting.GREEN;
        } else if (radmin.getState() == RadminNetworkService.State.CLOSED) {
            radminText = pt ? "Fechado" : "Closed";
            radminColor = EnumChatFormatting.YELLOW;
        } else {
            radminText = pt ? "Não detectado" : "Not detected";
            radminColor = EnumChatFormatting.RED;
        }
        sendValue(sender, "Radmin VPN: ", radminText, radminColor);

        // No address line at all when the recorded address is null or empty.
        String address = LanRuntimeState.getAddress();
        if (address != null && address.length() > 0) {

            ChatComponentText line = new ChatComponentText(pt ? "Endereço para compartilhar: " : "Address to share: ");

            ChatComponentText copy = new ChatComponentText(LanDirectText.text(sender, "copy_button"));
            // Only the button carries the style: clicking runs /lancopy and hovering shows the
            // copy_hover text.
            copy.func_150255_a(new ChatStyle()
                    .func_150238_a(EnumChatFormatting.GREEN)
                    .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lancopy"))
                    .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            LanDirectText.component(sender, "copy_hover"))));

            line.func_150257_a(copy);
            sender.func_145747_a(line);
        }
    }

    /**
     * The formatting code between label and value colors only the value, for example Port:
     * followed by the port in aqua.
     */
    private static void sendValue(ICommandSender sender, String label, String value, EnumChatFormatting color) {
        sender.func_145747_a(new ChatComponentText(label + color + value));
    }

}
