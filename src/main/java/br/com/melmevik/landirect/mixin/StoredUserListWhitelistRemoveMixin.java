/*
 * Lets whitelist removal succeed for a name that differs from the saved entries only in letter
 * case. It runs before the game's remove. When the request matches an entry exactly, or no saved
 * name matches, it returns without a result and the game's removal proceeds. Otherwise it removes
 * each case-insensitive match and cancels with whether any removal succeeded.
 */
package br.com.melmevik.landirect.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserWhiteList;
import net.minecraft.server.players.UserWhiteListEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(UserWhiteList.class)
public abstract class StoredUserListWhitelistRemoveMixin {
    @Inject(method = "remove(Lnet/minecraft/server/players/NameAndId;)Z", at = @At("HEAD"), cancellable = true)
    private void landirect$removeWhitelistEntriesByName(final NameAndId requestedProfile, final CallbackInfoReturnable<Boolean> cir) {
        if (requestedProfile == null) {
            return;
        }

        final String requestedName = requestedProfile.name();
        if (requestedName == null) {
            return;
        }

        final UserWhiteList whitelist = (UserWhiteList) (Object) this;
        // An exact hit is left to the normal removal path, so the injection steps aside.
        if (whitelist.get(requestedProfile) != null) {
            return;
        }

        // No exact entry: remove every saved entry whose name matches ignoring case.
        final List<NameAndId> matchingProfiles = new ArrayList<>();
        for (final UserWhiteListEntry entry : new ArrayList<>(whitelist.getEntries())) {
            final NameAndId savedProfile = entry.getUser();
            // Entries with a null user or name are skipped. For example, a request for "alice"
            // collects saved "Alice" and "ALICE".
            if (savedProfile != null && savedProfile.name() != null && savedProfile.name().equalsIgnoreCase(requestedName)) {
                matchingProfiles.add(savedProfile);
            }
        }

        if (matchingProfiles.isEmpty()) {
            return;
        }

        boolean removedAny = false;
        for (final NameAndId savedProfile : matchingProfiles) {
            // Each call passes back through this injection, but with a profile taken from a saved
            // entry, so the exact-lookup guard above normally lets the game's removal run.
            removedAny |= whitelist.remove(savedProfile);
        }

        // Setting a return value on a cancellable callback cancels the original method, so it is
        // not run for the requested profile itself.
        cir.setReturnValue(removedAny);
    }
}
