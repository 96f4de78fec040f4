/*
 * Provides /pvp, restricted to gamemaster permission, to read or change the PVP game rule. A bare
 * /pvp and /pvp status both report the current value. /pvp on and /pvp off set the rule and, on an
 * integrated server only, also record the choice in the per-world LAN settings store.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.util.LanDirectText;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.level.gamerules.GameRules;

public final class PvpCommand {
    private PvpCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pvp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> showStatus(context.getSource()))
                .then(Commands.literal("status")
                        .executes(context -> showStatus(context.getSource())))
                .then(Commands.literal("on")
                        .executes(context -> setPvp(context.getSource(), true)))
                .then(Commands.literal("off")
                        .executes(context -> setPvp(context.getSource(), false))));
    }

    /**
     * The result is 1 when PVP is on and 0 when it is off, so the command's numeric result encodes
     * the state.
     */
    private static int showStatus(CommandSourceStack source) {
        boolean enabled = source.getServer().getGameRules().get(GameRules.PVP);
        source.sendSuccess(() -> LanDirectText.forSource(source, enabled ? "landirect.command.pvp.status.on" : "landirect.command.pvp.status.off"), false);
        return enabled ? 1 : 0;
    }

    private static int setPvp(CommandSourceStack source, boolean enabled) {
        // The rule is changed on the running server first. The settings-store write below is
        // skipped on a dedicated server, where only the live rule changes.
        source.getServer().getGameRules().set(GameRules.PVP, enabled, source.getServer());
        if (source.getServer() instanceof IntegratedServer integratedServer) {
            WorldLanSettingsStore.updatePvp(integratedServer, enabled);
        }

        // Feedback is sent only to the caller, not broadcast, and the command returns 1 whether or
        // not the value actually changed.
        source.sendSuccess(() -> LanDirectText.forSource(source, enabled ? "landirect.command.pvp.enabled" : "landirect.command.pvp.disabled"), false);

        return 1;
    }
}
