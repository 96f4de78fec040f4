/*
 * Gives other code a static route to the game's op command logic. That logic takes a command
 * source and profiles and returns an integer command result.
 */
package br.com.melmevik.landirect.mixin.accessor;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.OpCommand;
import net.minecraft.server.players.NameAndId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(OpCommand.class)
public interface OpCommandInvoker {
    @Invoker("opPlayers")
    static int landirect$opPlayers(CommandSourceStack source, Collection<NameAndId> players) {
        throw new AssertionError("Mixin invoker was not applied");
    }
}
