/*
 * Widens the whitelist check so that a joining profile is let in when its name matches a
 * whitelisted name, ignoring case, even though the vanilla check returned false.
 */
package br.com.melmevik.landirect.mixin;

import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerList.class)
public abstract class PlayerListWhitelistMixin {
    @Inject(method = "isWhiteListed(Lnet/minecraft/server/players/NameAndId;)Z", at = @At("RETURN"), cancellable = true)
    private void landirect$whitelistNameFallback(NameAndId profile, CallbackInfoReturnable<Boolean> cir) {
        // A true vanilla result is kept, and a profile without a name cannot be matched, so both
        // cases return early.
        if (Boolean.TRUE.equals(cir.getReturnValue()) || profile == null || profile.name() == null) return;

        PlayerList playerList = (PlayerList) (Object) this;
        // With the whitelist off, the vanilla result stands.
        if (!playerList.getServer().isUsingWhitelist()) return;

        String joiningName = profile.name();
        for (String whitelistedName : playerList.getWhiteListNames()) {
            if (whitelistedName != null && whitelistedName.equalsIgnoreCase(joiningName)) {
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
