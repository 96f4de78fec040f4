/*
 * Raises the permission set that getProfilePermissions returns for opped LAN guests, by hooking
 * each return of that method. Dedicated servers, worlds not opened to LAN, the host and players
 * missing from the op list keep the original result. Otherwise the op entry's permissions pass
 * through LanOpPermissionPolicy.atLeastAdmin and replace it.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.command.LanOpPermissionPolicy;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.ServerOpListEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerOpPermissionsMixin {
    // On an integrated server opened to LAN, opped players other than the host get at least admin permissions.
    @Inject(method = "getProfilePermissions", at = @At("RETURN"), cancellable = true)
    private void landirect$lanOperatorsReceiveAdminPermissions(NameAndId identity, CallbackInfoReturnable<LevelBasedPermissionSet> cir) {
        // The cast through Object is needed because the mixin class is not a MinecraftServer
        // subtype at compile time.
        MinecraftServer server = (MinecraftServer) (Object) this;
        // The null player-list check guards the op lookup below.
        if (!(server instanceof IntegratedServer integrated)
                || !integrated.isPublished()
                || integrated.isSingleplayerOwner(identity)
                || integrated.getPlayerList() == null) {
            return;
        }

        ServerOpListEntry operator = integrated.getPlayerList().getOps().get(identity);
        if (operator == null) {
            return;
        }

        // Replacing the return value requires cancellable = true on the injection.
        cir.setReturnValue(LanOpPermissionPolicy.atLeastAdmin(operator.permissions()));
    }
}
