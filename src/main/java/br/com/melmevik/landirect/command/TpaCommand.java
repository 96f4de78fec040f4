/*
 * Registers the five teleport-request commands with Brigadier and turns each into a handler that
 * resolves the calling player and delegates all request state to TpaRequestManager. /tpa and
 * /tpahere share one creation path that differs only in RequestMode and translation keys.
 * /tpaccept and /tpdeny take the caller's pending incoming request, while /tpcancel takes the
 * caller's outgoing one. Every handler passes the current wall-clock time to the manager, reports
 * refusals through sendFailure, and returns 1 on success or 0 otherwise. All player-facing text
 * comes from LanDirectText translation keys resolved per player or per source.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.util.LanDirectText;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class TpaCommand {
    /**
     * Only static members are used, so no instances are created.
     */
    private TpaCommand() {
    }

    /**
     * The single-player entity argument makes Brigadier resolve exactly one online player before
     * the handler runs.
     */
    public static void registerTpa(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> request(context.getSource(), EntityArgument.getPlayer(context, "player")))));
    }

    /**
     * Uses the same argument shape as /tpa, but the created request asks the target to come to the
     * requester.
     */
    public static void registerTpaHere(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> requestHere(context.getSource(), EntityArgument.getPlayer(context, "player")))));
    }

    /**
     * No argument is needed because the manager keys incoming requests by target UUID, so the
     * caller has at most one to accept.
     */
    public static void registerAccept(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpaccept")
                .executes(context -> accept(context.getSource())));
    }

    /**
     * Works like /tpaccept: it consumes the caller's single incoming request, but refuses it
     * instead of teleporting.
     */
    public static void registerDeny(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpdeny")
                .executes(context -> deny(context.getSource())));
    }

    /**
     * Uses the requester's side of the manager's index, so it cancels the one request the caller
     * sent.
     */
    public static void registerCancel(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpcancel")
                .executes(context -> cancel(context.getSource())));
    }

    private static int request(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        return landirect$request(source, target, TpaRequestManager.RequestMode.TO_TARGET);
    }

    private static int requestHere(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        return landirect$request(source, target, TpaRequestManager.RequestMode.TARGET_TO_REQUESTER);
    }

    /**
     * Runs the self-check, then the manager call, and sends messages only after the manager has
     * stored the request.
     */
    private static int landirect$request(
            CommandSourceStack source,
            ServerPlayer target,
            TpaRequestManager.RequestMode mode
    ) throws CommandSyntaxException {
        // Throws when the source is not a player, such as the console, before any request state is
        // touched.
        ServerPlayer requester = source.getPlayerOrException();
        // Rejected here so a self-request never reaches create and never starts the requester's
        // cooldown.
        if (requester.getUUID().equals(target.getUUID())) {
            source.sendFailure(LanDirectText.forSource(
                    source,
                    mode == TpaRequestManager.RequestMode.TO_TARGET
                            ? "landirect.command.tpa.self"
                            : "landirect.command.tpahere.self"
            ));
            return 0;
        }

        // Milliseconds on the same clock the manager uses for expiry and cooldown, so all callers
        // must pass comparable values.
        long now = System.currentTimeMillis();
        TpaRequestManager.CreateResult result = TpaRequestManager.create(requester.getUUID(), target.getUUID(), mode, now);
        // Only SUCCESS falls through to the messaging below; every other state returns 0 without
        // notifying the target.
        switch (result.state()) {
            case REQUESTER_BUSY -> {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.requester_busy"));
                return 0;
            }
            case TARGET_BUSY -> {
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.target_busy", target.getDisplayName()));
                return 0;
            }
            case COOLDOWN -> {
                // Rounds remaining milliseconds up to whole seconds: 1200 ms gives (1200+999)/1000
                // = 2, and 1000 ms gives 1. The max keeps the displayed value at 1 or more.
                long seconds = Math.max(1L, (result.cooldownRemainingMillis() + 999L) / 1000L);
                source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.cooldown", seconds));
                return 0;
            }
            case SUCCESS -> {
            }
            default -> {
                return 0;
            }
        }

        String sentKey = mode == TpaRequestManager.RequestMode.TO_TARGET
                ? "landirect.command.tpa.sent"
                : "landirect.command.tpahere.sent";
        String incomingKey = mode == TpaRequestManager.RequestMode.TO_TARGET
                ? "landirect.command.tpa.incoming"
                : "landirect.command.tpahere.incoming";
        // The requester gets a confirmation, and the target gets the request text, a line of
        // clickable buttons and the expiry notice, in that order.
        requester.sendSystemMessage(LanDirectText.forPlayer(requester, sentKey, target.getDisplayName()).withStyle(ChatFormatting.GREEN));
        target.sendSystemMessage(LanDirectText.forPlayer(target, incomingKey, requester.getDisplayName()).withStyle(ChatFormatting.YELLOW));
        target.sendSystemMessage(landirect$actionButtons(target));
        // Shows the timeout in whole seconds, so 30000 ms is displayed as 30.
        target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpa.expires", TpaRequestManager.REQUEST_TIMEOUT_MILLIS / 1000L).withStyle(ChatFormatting.GRAY));
        return 1;
    }

    private static int accept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer target = source.getPlayerOrException();
        // takeIncoming removes the request whether it is valid or expired, so a repeated /tpaccept
        // reports none_incoming.
        TpaRequestManager.ConsumeResult result = TpaRequestManager.takeIncoming(target.getUUID(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.none_incoming"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        // Looked up by UUID among online players. By this point the request is already consumed,
        // so an offline requester means it is lost, not retried.
        ServerPlayer requester = source.getServer().getPlayerList().getPlayer(result.request().requesterId());
        if (requester == null) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.requester_offline"));
            return 0;
        }

        // For /tpahere the accepting target is moved to the requester's level, position and
        // facing. Passing the level lets the teleport cross dimensions.
        if (result.request().mode() == TpaRequestManager.RequestMode.TARGET_TO_REQUESTER) {
            target.teleportTo(
                    requester.level(),
                    requester.getX(),
                    requester.getY(),
                    requester.getZ(),
                    requester.getYRot(),
                    requester.getXRot()
            );
            target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpahere.accepted_target", requester.getDisplayName()).withStyle(ChatFormatting.GREEN));
            requester.sendSystemMessage(LanDirectText.forPlayer(requester, "landirect.command.tpahere.accepted_requester", target.getDisplayName()).withStyle(ChatFormatting.GREEN));
        } else {
            // For /tpa the requester is moved onto the accepting target, copying the target's
            // level, position and rotation.
            requester.teleportTo(
                    target.level(),
                    target.getX(),
                    target.getY(),
                    target.getZ(),
                    target.getYRot(),
                    target.getXRot()
            );
            target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpa.accepted_target", requester.getDisplayName()).withStyle(ChatFormatting.GREEN));
            requester.sendSystemMessage(LanDirectText.forPlayer(requester, "landirect.command.tpa.accepted_requester", target.getDisplayName()).withStyle(ChatFormatting.GREEN));
        }
        return 1;
    }

    private static int deny(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer target = source.getPlayerOrException();
        // Consumes the request exactly as /tpaccept does, so an expired request is removed here
        // too.
        TpaRequestManager.ConsumeResult result = TpaRequestManager.takeIncoming(target.getUUID(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.none_incoming"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        // A null requester still lets the deny succeed; only the requester's notice is skipped.
        ServerPlayer requester = source.getServer().getPlayerList().getPlayer(result.request().requesterId());
        target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpa.denied_target").withStyle(ChatFormatting.YELLOW));
        if (requester != null) {
            requester.sendSystemMessage(LanDirectText.forPlayer(requester, "landirect.command.tpa.denied_requester", target.getDisplayName()).withStyle(ChatFormatting.RED));
        }
        return 1;
    }

    private static int cancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer requester = source.getPlayerOrException();
        // Looks up and removes the caller's outgoing request; if it had already expired it is
        // removed but reported as expired.
        TpaRequestManager.ConsumeResult result = TpaRequestManager.cancelOutgoing(requester.getUUID(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.none_outgoing"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.sendFailure(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        // The target may be offline; the cancel still succeeds and only the target's notice is
        // skipped.
        ServerPlayer target = source.getServer().getPlayerList().getPlayer(result.request().targetId());
        requester.sendSystemMessage(LanDirectText.forPlayer(requester, "landirect.command.tpa.cancelled_requester").withStyle(ChatFormatting.YELLOW));
        if (target != null) {
            target.sendSystemMessage(LanDirectText.forPlayer(target, "landirect.command.tpa.cancelled_target", requester.getDisplayName()).withStyle(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Builds one chat line with bold green and red labels separated by two spaces. Each label
     * carries a click event that runs /tpaccept or /tpdeny as the clicking player, plus a
     * localized hover tooltip.
     */
    private static Component landirect$actionButtons(ServerPlayer target) {
        MutableComponent accept = LanDirectText.forPlayer(target, "landirect.command.tpa.button.accept").withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand("/tpaccept"))
                .withHoverEvent(new HoverEvent.ShowText(LanDirectText.forPlayer(target, "landirect.command.tpa.button.accept_hover"))));
        MutableComponent deny = LanDirectText.forPlayer(target, "landirect.command.tpa.button.deny").withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand("/tpdeny"))
                .withHoverEvent(new HoverEvent.ShowText(LanDirectText.forPlayer(target, "landirect.command.tpa.button.deny_hover"))));
        return Component.empty().append(accept).append(Component.literal("  ")).append(deny);
    }
}
