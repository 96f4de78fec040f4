/*
 * Adds administration, PvP, status, UUID, help and teleport-request commands to the command tree
 * built for the integrated server. After the Commands constructor finishes, each root literal is
 * registered only if the dispatcher has no child of that name. Any command already present is left
 * as it is and never registered twice. Most entries reuse vanilla registrars, while op and ban-ip
 * go through the mod's own enhancement classes.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.command.IpBanEnhancement;
import br.com.melmevik.landirect.command.LanHelpCommand;
import br.com.melmevik.landirect.command.LanStatusCommand;
import br.com.melmevik.landirect.command.OpEnhancement;
import br.com.melmevik.landirect.command.PvpCommand;
import br.com.melmevik.landirect.command.TpaCommand;
import br.com.melmevik.landirect.command.UuidFixerCommand;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.commands.BanListCommands;
import net.minecraft.server.commands.BanPlayerCommands;
import net.minecraft.server.commands.DeOpCommands;
import net.minecraft.server.commands.KickCommand;
import net.minecraft.server.commands.PardonCommand;
import net.minecraft.server.commands.PardonIpCommand;
import net.minecraft.server.commands.WhitelistCommand;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Commands.class)
public abstract class CommandsMixin {
    /**
     * Shadowed reference to the dispatcher the constructor just filled; every lookup and
     * registration here works on it.
     */
    @Shadow @Final private CommandDispatcher<CommandSourceStack> dispatcher;
    @Inject(method = "<init>", at = @At("RETURN"))
    private void landirect$registerIntegratedAdminCommands(Commands.CommandSelection selection, CommandBuildContext commandBuildContext, CallbackInfo ci) {
        // Dedicated and other selections are left unchanged; only the integrated selection
        // receives these commands.
        if (selection != Commands.CommandSelection.INTEGRATED) return;

        landirect$registerIfMissing("op", () -> OpEnhancement.register(dispatcher));
        landirect$registerIfMissing("deop", () -> DeOpCommands.register(dispatcher));
        landirect$registerIfMissing("kick", () -> KickCommand.register(dispatcher));
        landirect$registerIfMissing("ban", () -> BanPlayerCommands.register(dispatcher));
        landirect$registerIfMissing("ban-ip", () -> IpBanEnhancement.registerBanIp(dispatcher));
        landirect$registerIfMissing("banlist", () -> BanListCommands.register(dispatcher));
        landirect$registerIfMissing("pardon", () -> PardonCommand.register(dispatcher));
        landirect$registerIfMissing("pardon-ip", () -> PardonIpCommand.register(dispatcher));
        // Runs after pardon so the alias can find its target node; if pardon is still absent, no
        // unban alias is created.
        landirect$registerAliasIfMissing("unban", "pardon");
        // Checked inline rather than through the helper, with the same effect: unban-ip is
        // registered only when it is missing.
        if (dispatcher.getRoot().getChild("unban-ip") == null) IpBanEnhancement.registerUnbanIp(dispatcher);
        landirect$registerIfMissing("whitelist", () -> WhitelistCommand.register(dispatcher));
        landirect$registerIfMissing("pvp", () -> PvpCommand.register(dispatcher));
        landirect$registerIfMissing("lanstatus", () -> LanStatusCommand.register(dispatcher));
        landirect$registerIfMissing("uuid", () -> UuidFixerCommand.register(dispatcher));
        landirect$registerIfMissing("lanhelp", () -> LanHelpCommand.register(dispatcher));
        landirect$registerIfMissing("tpa", () -> TpaCommand.registerTpa(dispatcher));
        landirect$registerIfMissing("tpahere", () -> TpaCommand.registerTpaHere(dispatcher));
        landirect$registerIfMissing("tpaccept", () -> TpaCommand.registerAccept(dispatcher));
        landirect$registerIfMissing("tpdeny", () -> TpaCommand.registerDeny(dispatcher));
        landirect$registerIfMissing("tpcancel", () -> TpaCommand.registerCancel(dispatcher));
    }

    /**
     * Looks up the root literal by exact name, and runs the registration only when that lookup
     * returns null.
     */
    private void landirect$registerIfMissing(String root, Runnable registration) {
        if (dispatcher.getRoot().getChild(root) == null) registration.run();
    }

    /**
     * Creates the alias as a literal that redirects to the target node and copies its requirement,
     * so the alias has the same permission check and argument tree as the target. Nothing happens
     * if the alias already exists or the target does not.
     */
    private void landirect$registerAliasIfMissing(String alias, String target) {
        if (dispatcher.getRoot().getChild(alias) != null) return;

        CommandNode<CommandSourceStack> targetNode = dispatcher.getRoot().getChild(target);
        if (targetNode != null) {
            dispatcher.register(Commands.literal(alias).requires(targetNode.getRequirement()).redirect(targetNode));
        }
    }
}
