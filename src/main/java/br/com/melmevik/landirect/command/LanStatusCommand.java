/*
 * Implements /lanstatus, which reports the state of an integrated server that has been opened to
 * LAN. It reads the server's values (player count, authentication, whitelist, PVP game rule, port)
 * and the Radmin detection result once, then sends each as a coloured feedback line. Finally it
 * picks a join address, records it in CopyFeedbackState, and shows a button that copies it to the
 * clipboard. Helper methods turn a translated label plus a value into one feedback line.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.util.CopyFeedbackState;
import br.com.melmevik.landirect.util.LanAddressUtil;
import br.com.melmevik.landirect.util.LanDirectText;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.gamerules.GameRules;

public final class LanStatusCommand {
    private LanStatusCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lanstatus")
                .executes(context -> showStatus(context.getSource())));
    }

    private static int showStatus(CommandSourceStack source) {
        // A dedicated server, or a single-player world not yet published to LAN, gets the not-open
        // failure and result 0.
        if (!(source.getServer() instanceof IntegratedServer integratedServer) || !integratedServer.isPublished()) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.status.not_open"));
            return 0;
        }

        int players = integratedServer.getPlayerList().getPlayerCount();
        int maxPlayers = integratedServer.getMaxPlayers();
        int port = integratedServer.getPort();
        boolean onlineMode = integratedServer.usesAuthentication();
        boolean whitelist = integratedServer.isUsingWhitelist();
        boolean pvp = integratedServer.getGameRules().get(GameRules.PVP);
        RadminNetworkService.RadminStatus radminStatus = RadminNetworkService.getStatus();

        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.status.title").withStyle(ChatFormatting.GOLD), false);
        // The player line is "current/max", for example "3/8".
        landirect$sendValue(source, "landirect.command.status.players", players + "/" + maxPlayers, ChatFormatting.AQUA);
        landirect$sendBoolean(source, "landirect.command.status.online_mode", onlineMode);
        landirect$sendBoolean(source, "landirect.command.status.whitelist", whitelist);
        landirect$sendOnOff(source, "landirect.command.status.pvp", pvp);
        landirect$sendValue(source, "landirect.command.status.port", Integer.toString(port), ChatFormatting.AQUA);

        // Only DETECTED and CLOSED have their own messages. Every other state falls to the red
        // not-detected text.
        Component radminValue = switch (radminStatus.state()) {
            case DETECTED -> LanDirectText.forSource(source, "landirect.command.status.radmin.detected").withStyle(ChatFormatting.GREEN);
            case CLOSED -> LanDirectText.forSource(source, "landirect.command.status.radmin.closed").withStyle(ChatFormatting.YELLOW);
            default -> LanDirectText.forSource(source, "landirect.command.status.radmin.not_detected").withStyle(ChatFormatting.RED);
        };
        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.status.radmin").append(radminValue), false);

        // Prefer the Radmin address when available, otherwise fall back to the local IPv4
        Optional<String> selectedIp = radminStatus.isDetected() && radminStatus.address() != null
                ? Optional.of(radminStatus.address().ip())
                : LanAddressUtil.findLocalIpv4();
        // For example, on port 25565 with no Radmin address and no local IPv4 found, the address
        // becomes "localhost:25565".
        String address = selectedIp.map(ip -> ip + ":" + port).orElse("localhost:" + port);
        // Stores the chosen address in shared static state before the button that copies the same
        // string is sent.
        CopyFeedbackState.setCurrentAddress(address);
        MutableComponent copyButton = LanDirectText.forSource(source, "landirect.message.copy_button")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.CopyToClipboard(address))
                        .withHoverEvent(new HoverEvent.ShowText(LanDirectText.forSource(source, "landirect.message.copy_hover"))));
        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.status.address").append(copyButton), false);
        return 1;
    }

    /**
     * Prints the literal "true" or "false", green for true and yellow for false, rather than a
     * translated word.
     */
    private static void landirect$sendBoolean(CommandSourceStack source, String key, boolean value) {
        landirect$sendValue(source, key, Boolean.toString(value), value ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
    }

    /**
     * Unlike the boolean helper, this uses translated on/off text, and off is red instead of
     * yellow.
     */
    private static void landirect$sendOnOff(CommandSourceStack source, String key, boolean value) {
        Component status = LanDirectText.forSource(source, value ? "landirect.value.on" : "landirect.value.off")
                .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
        source.sendSuccess(() -> LanDirectText.forSource(source, key).append(status), false);
    }

    /**
     * The styled value is built once outside the supplier, and only the label lookup runs inside
     * it.
     */
    private static void landirect$sendValue(CommandSourceStack source, String key, String value, ChatFormatting color) {
        Component styledValue = Component.literal(value).withStyle(color);
        source.sendSuccess(() -> LanDirectText.forSource(source, key).append(styledValue), false);
    }
}
