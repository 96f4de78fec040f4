/*
 * Hooks the server white list so a rejected lookup gets a second pass over the stored names before
 * returning.
 */
package br.com.melmevik.landirect.mixin;


import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserWhiteList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps vanilla's white-list check and additionally accepts a profile whose name matches a saved white-list
 * name, ignoring case.
 */
@Mixin(UserWhiteList.class)
public abstract class UserWhiteListNameMixin {

    /**
     * Runs at return so vanilla's answer is known; cancellable lets the callback replace it.
     */
    @Inject(method = "isWhiteListed(Lnet/minecraft/server/players/NameAndId;)Z",
            at = @At("RETURN"),
            cancellable = true)
    private void landirect$isWhitelistedBySavedName(NameAndId profile, CallbackInfoReturnable<Boolean> cir) {
        // Accepted results stay untouched, and a missing profile or name leaves false in place.
        if (Boolean.TRUE.equals(cir.getReturnValue()) || profile == null || profile.name() == null) {
            return;
        }
        // The cast through Object reaches the white-list instance this mixin is merged into.
        UserWhiteList whitelist = (UserWhiteList) (Object) this;
        String requestedName = profile.name();
        for (String savedName : whitelist.getUserList()) {
            // Saved "Steve" matches requested "steve"; the first match ends the scan with true.
            if (savedName != null && savedName.equalsIgnoreCase(requestedName)) {
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
