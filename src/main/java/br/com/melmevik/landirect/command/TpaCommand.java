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

/**
 * Chat commands for player-to-player teleport requests; all request state lives in
 * TpaRequestManager, this class only validates the caller, reports outcomes and moves players.
 */
public final class TpaCommand {
    private TpaCommand() {
    }

    public static void registerTpa(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tpa")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> request(context.getSource(), EntityArgument.m_91474_(context, "player")))));
    }

    public static void registerTpaHere(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tpahere")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> requestHere(context.getSource(), EntityArgument.m_91474_(context, "player")))));
    }

    public static void registerAccept(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tpaccept")
                .executes(context -> accept(context.getSource())));
    }

    public static void registerDeny(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tpdeny")
                .executes(context -> deny(context.getSource())));
    }

    public static void registerCancel(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("tpcancel")
                .executes(context -> cancel(context.getSource())));
    }

    private static int request(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        return landirect$request(source, target, TpaRequestManager.RequestMode.TO_TARGET);
    }

    private static int requestHere(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        return landirect$request(source, target, TpaRequestManager.RequestMode.TARGET_TO_REQUESTER);
    }

    /**
     * Shared body of /tpa and /tpahere; mode decides who moves on accept and which message keys
     * are used. Returns 1 only when a request was stored.
     */
    private static int landirect$request(
            CommandSourceStack source,
            ServerPlayer target,
            TpaRequestManager.RequestMode mode
    ) throws CommandSyntaxException {
        ServerPlayer requester = source.m_81375_();
        // Compared by UUID so a player cannot request themselves; checked before the manager so no
        // cooldown timestamp is recorded for it.
        if (requester.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(LanDirectText.forSource(
                    source,
                    mode == TpaRequestManager.RequestMode.TO_TARGET
                            ? "landirect.command.tpa.self"
                            : "landirect.command.tpahere.self"
            ));
            return 0;
        }

        // Wall-clock millis; the manager measures both the 30 s timeout and the 5 s cooldown
        // against this same clock.
        long now = System.currentTimeMillis();
        TpaRequestManager.CreateResult result = TpaRequestManager.create(requester.m_20148_(), target.m_20148_(), mode, now);
        switch (result.state()) {
            case REQUESTER_BUSY -> {
                source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.requester_busy"));
                return 0;
            }
            case TARGET_BUSY -> {
                source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.target_busy", target.m_5446_()));
                return 0;
            }
            case COOLDOWN -> {
                // Rounds the remaining cooldown up to whole seconds, e.g. 4001 ms gives 5 and 1 ms
                // gives 1; the floor of 1 keeps the message from ever saying 0 seconds.
                long seconds = Math.max(1L, (result.cooldownRemainingMillis() + 999L) / 1000L);
                source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.cooldown", seconds));
                return 0;
            }
            // Falls through to the notification code below; every other state has already
            // returned.
            case SUCCESS -> {
            }
            // Guards against states added to CreateState later; only SUCCESS continues.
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
        requester.m_213846_(LanDirectText.forPlayer(requester, sentKey, target.m_5446_()).m_130940_(ChatFormatting.GREEN));
        target.m_213846_(LanDirectText.forPlayer(target, incomingKey, requester.m_5446_()).m_130940_(ChatFormatting.YELLOW));
        // Sent as its own chat line so the clickable accept and deny buttons sit under the request
        // text.
        target.m_213846_(landirect$actionButtons(target));
        // The 30 shown here is a literal and must be kept in step with
        // TpaRequestManager.REQUEST_TIMEOUT_MILLIS.
        target.m_213846_(LanDirectText.forPlayer(target, "landirect.command.tpa.expires", 30L).m_130940_(ChatFormatting.GRAY));
        return 1;
    }

    /**
     * Run by the target. The request is removed from the manager before the requester is looked
     * up, so an offline requester still uses up the request.
     */
    private static int accept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer target = source.m_81375_();
        TpaRequestManager.ConsumeResult result = TpaRequestManager.takeIncoming(target.m_20148_(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.none_incoming"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        // The requester may have left after sending; the lookup by UUID returns null in that case.
        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(result.request().requesterId());
        if (requester == null) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.requester_offline"));
            return 0;
        }

        // /tpahere: the accepting target moves to the requester's dimension, position and facing.
        if (result.request().mode() == TpaRequestManager.RequestMode.TARGET_TO_REQUESTER) {
            target.m_8999_(
                    requester.m_284548_(),
                    requester.m_20185_(),
                    requester.m_20186_(),
                    requester.m_20189_(),
                    requester.m_146908_(),
                    requester.m_146909_()
            );
            target.m_213846_(LanDirectText.forPlayer(target, "landirect.command.tpahere.accepted_target", requester.m_5446_()).m_130940_(ChatFormatting.GREEN));
            requester.m_213846_(LanDirectText.forPlayer(requester, "landirect.command.tpahere.accepted_requester", target.m_5446_()).m_130940_(ChatFormatting.GREEN));
        } else {
            // /tpa: the requester moves to the target.
            requester.m_8999_(
                    target.m_284548_(),
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    target.m_146908_(),
                    target.m_146909_()
            );
            target.m_213846_(LanDirectText.forPlayer(target, "landirect.command.tpa.accepted_target", requester.m_5446_()).m_130940_(ChatFormatting.GREEN));
            requester.m_213846_(LanDirectText.forPlayer(requester, "landirect.command.tpa.accepted_requester", target.m_5446_()).m_130940_(ChatFormatting.GREEN));
        }
        return 1;
    }

    /**
     * Removes the incoming request in the same way as accept; the requester is only told if still
     * online.
     */
    private static int deny(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer target = source.m_81375_();
        TpaRequestManager.ConsumeResult result = TpaRequestManager.takeIncoming(target.m_20148_(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.none_incoming"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(result.request().requesterId());
        target.m_213846_(LanDirectText.forPlayer(target, "landirect.command.tpa.denied_target").m_130940_(ChatFormatting.YELLOW));
        if (requester != null) {
            requester.m_213846_(LanDirectText.forPlayer(requester, "landirect.command.tpa.denied_requester", target.m_5446_()).m_130940_(ChatFormatting.RED));
        }
        return 1;
    }

    /**
     * Run by the requester to withdraw their one outgoing request; an expired one is reported as
     * expired, not as cancelled.
     */
    private static int cancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer requester = source.m_81375_();
        TpaRequestManager.ConsumeResult result = TpaRequestManager.cancelOutgoing(requester.m_20148_(), System.currentTimeMillis());
        if (result.state() == TpaRequestManager.ConsumeState.NONE) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.none_outgoing"));
            return 0;
        }
        if (result.state() == TpaRequestManager.ConsumeState.EXPIRED) {
            source.m_81352_(LanDirectText.forSource(source, "landirect.command.tpa.expired"));
            return 0;
        }

        ServerPlayer target = source.m_81377_().m_6846_().m_11259_(result.request().targetId());
        requester.m_213846_(LanDirectText.forPlayer(requester, "landirect.command.tpa.cancelled_requester").m_130940_(ChatFormatting.YELLOW));
        if (target != null) {
            target.m_213846_(LanDirectText.forPlayer(target, "landirect.command.tpa.cancelled_target", requester.m_5446_()).m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Builds one chat line with two buttons that run /tpaccept and /tpdeny for the player who
     * clicks them.
     */
    private static Component landirect$actionButtons(ServerPlayer target) {
        MutableComponent accept = LanDirectText.forPlayer(target, "landirect.command.tpa.button.accept").m_130938_(style -> style
                .m_131140_(ChatFormatting.GREEN)
                .m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, LanDirectText.forPlayer(target, "landirect.command.tpa.button.accept_hover"))));
        MutableComponent deny = LanDirectText.forPlayer(target, "landirect.command.tpa.button.deny").m_130938_(style -> style
                .m_131140_(ChatFormatting.RED)
                .m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, LanDirectText.forPlayer(target, "landirect.command.tpa.button.deny_hover"))));
        return Component.m_237119_().m_7220_(accept).m_7220_(Component.m_237113_("  ")).m_7220_(deny);
    }
}
