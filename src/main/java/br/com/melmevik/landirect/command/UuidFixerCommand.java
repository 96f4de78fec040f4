package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.util.LanDirectText;
import br.com.melmevik.landirect.uuidfixer.UuidFixerCore;
import br.com.melmevik.landirect.uuidfixer.UuidLoginDecision;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Registers /uuid, which shows whether the UUID Fixer is active, and /uuid NAME, which shows the
 * UUID that name would get. Only the host, at gamemaster level, of an integrated server sees it.
 */
public final class UuidFixerCommand {
    private UuidFixerCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("uuid")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions())
                        && source.getServer() instanceof IntegratedServer integrated
                        && source.getPlayer() != null
                        && integrated.isSingleplayerOwner(source.getPlayer().nameAndId()))
                .executes(context -> status(context.getSource()))
                .then(Commands.argument("username", StringArgumentType.word())
                        .executes(context -> lookup(context.getSource(), StringArgumentType.getString(context, "username")))));
    }

    /**
     * Fails with 0 until the world is open to LAN.
     */
    private static int status(CommandSourceStack source) {
        if (!(source.getServer() instanceof IntegratedServer server) || !server.isPublished()) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.uuid.not_published"));
            return 0;
        }
        boolean active = WorldLanSettingsStore.isUuidFixerActive(server);
        source.sendSuccess(() -> LanDirectText.forSource(source, active ? "landirect.command.uuid.active" : "landirect.command.uuid.disabled")
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * While the fixer is inactive this shows the status instead. The lookup runs off the server
     * thread and pins nothing; its answer comes back on the server thread, if the world is still
     * open.
     */
    private static int lookup(CommandSourceStack source, String name) {
        if (!(source.getServer() instanceof IntegratedServer server) || !server.isPublished()) {
            return status(source);
        }
        try {
            UuidFixerCore.validateName(name);
        } catch (IllegalArgumentException invalid) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.uuid.invalid_name"));
            return 0;
        }
        if (!WorldLanSettingsStore.isUuidFixerActive(server)) {
            return status(source);
        }
        source.sendSuccess(() -> LanDirectText.forSource(source, "landirect.command.uuid.looking_up", name).withStyle(ChatFormatting.GRAY), false);
        UuidFixerCore.defaults().preview(WorldLanSettingsStore.worldRoot(server), name).whenComplete((resolved, error) -> server.execute(() -> {
            if (!server.isPublished()) {
                return;
            }
            if (error == null && UuidLoginDecision.canEnter(resolved)) {
                source.sendSuccess(() -> Component.literal(name + " -> " + resolved.candidateUuid() + " (" + resolved.source() + ")")
                        .withStyle(ChatFormatting.AQUA), false);
            } else {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.uuid.lookup_failed"));
            }
        }));
        return 1;
    }
}
