/*
 * Adds an /op branch to a Brigadier dispatcher that only admin-level sources can use. It resolves
 * one player from the targets argument and hands them to the game's own op logic through the
 * invoker, wrapped in a one-element list.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.mixin.accessor.OpCommandInvoker;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;

public final class OpEnhancement {
    private OpEnhancement() {
    }

    // Registers an /op variant that takes a single online player and suggests online player names.
    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier merges a literal registered under an existing name into that node, so this
        // branch joins any /op already registered. The integer returned by opPlayers becomes the
        // command's result.
        dispatcher.register(Commands.literal("op")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("targets", EntityArgument.player())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getOnlinePlayerNames(), builder))
                        .executes(context -> OpCommandInvoker.landirect$opPlayers(
                                context.getSource(),
                                List.of(EntityArgument.getPlayer(context, "targets").nameAndId())
                        ))));
    }
}
