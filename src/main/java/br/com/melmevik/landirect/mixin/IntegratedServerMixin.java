/*
 * Extends the singleplayer integrated server with a settable player cap, raises operator
 * permission defaults, and saves and resets this mod's shared state before shutdown; the cap set
 * through the bridge interface replaces the vanilla value on every getMaxPlayers call.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.bridge.IntegratedServerMaxPlayersAccess;
import br.com.melmevik.landirect.command.LanOpPermissionPolicy;
import br.com.melmevik.landirect.command.TpaRequestManager;
import br.com.melmevik.landirect.config.PlayerStateStore;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.network.NetworkSessionManager;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(IntegratedServer.class)
public abstract class IntegratedServerMixin implements IntegratedServerMaxPlayersAccess {
    @Unique
    private int landirect$maxPlayers = 8;

    @Override
    public void landirect$setMaxPlayers(int maxPlayers) {
        // Clamps to at least one, so 0 or -5 both store 1.
        this.landirect$maxPlayers = Math.max(1, maxPlayers);
    }

    @Inject(method = "operatorUserPermissions", at = @At("RETURN"), cancellable = true)
    private void landirect$opDefaultsIncludeAdmin(
            CallbackInfoReturnable<LevelBasedPermissionSet> cir
    ) {
        // Runs after vanilla computes its set, so the policy receives and adjusts that result
        // rather than replacing it.
        cir.setReturnValue(LanOpPermissionPolicy.atLeastAdmin(cir.getReturnValue()));
    }

    @Inject(method = "getMaxPlayers", at = @At("HEAD"), cancellable = true)
    private void landirect$customMaxPlayers(CallbackInfoReturnable<Integer> cir) {
        // Setting a return value at HEAD cancels the vanilla body, so this field is the only
        // answer.
        cir.setReturnValue(this.landirect$maxPlayers);
    }

    @Inject(method = "stopServer", at = @At("HEAD"))
    private void landirect$beforeStop(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not an IntegratedServer at compile
        // time.
        IntegratedServer server = (IntegratedServer) (Object) this;
        // Both saves run before the cache is cleared at the end.
        PlayerStateStore.saveConnectedGuests(server);
        WorldAdminListManager.save(server);
        NetworkSessionManager.closeCurrentMapping();
        TpaRequestManager.clearAll();
        PlayerStateStore.clearCache();
    }
}
