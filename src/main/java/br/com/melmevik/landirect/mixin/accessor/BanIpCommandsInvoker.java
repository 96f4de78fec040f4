/*
 * Exposes the private banIpOrName method of BanIpCommands as a static call through a Mixin
 * invoker. The AssertionError body runs only if Mixin did not replace it.
 */
package br.com.melmevik.landirect.mixin.accessor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.BanIpCommands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BanIpCommands.class)
public interface BanIpCommandsInvoker {
    @Invoker("banIpOrName")
    static int landirect$banIpOrName(CommandSourceStack source, String target, Component reason) {
        throw new AssertionError("Mixin invoker was not applied");
    }
}
