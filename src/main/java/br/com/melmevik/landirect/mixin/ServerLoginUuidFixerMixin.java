/*
 * Holds a login on the integrated server until UuidFixerCore has mapped the joining name to a
 * UUID, then swaps that UUID into the authenticated profile. The lookup starts on the first tick
 * after the profile is set and runs as a CompletableFuture. Later ticks are cancelled while it is
 * pending, for up to 18 seconds. The finished flag stops all further work once the player is
 * accepted, passed through or rejected, and every rejection disconnects with the same message.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.uuidfixer.UuidFixerCore;
import br.com.melmevik.landirect.uuidfixer.UuidLoginDecision;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.storage.LevelResource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLoginPacketListenerImpl.class)
public abstract class ServerLoginUuidFixerMixin {
    @Shadow @Final MinecraftServer server;
    @Shadow private GameProfile authenticatedProfile;
    @Shadow public abstract void disconnect(Component reason);

    /**
     * Each login has its own listener, so the pending lookup, its start time from System.nanoTime
     * and the finished flag belong to a single connection.
     */
    @Unique private CompletableFuture<UuidFixerCore.Resolution> landirect$pending;
    @Unique private long landirect$started;
    @Unique private boolean landirect$finished;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void landirect$resolveBeforeVerify(CallbackInfo ci) {
        if (landirect$finished || !(server instanceof IntegratedServer integrated)) return;
        GameProfile profile = authenticatedProfile;
        if (profile == null) return;
        // A blank or missing name cannot be looked up: it is rejected when the fixer is active and
        // otherwise left to vanilla handling.
        if (profile.name() == null || profile.name().isBlank()) {
            if (WorldLanSettingsStore.isUuidFixerActive(integrated)) landirect$reject(ci);
            return;
        }
        // The host, and worlds with the fixer off, are passed through once and never checked
        // again.
        if (integrated.isSingleplayerOwner(new NameAndId(profile)) || !WorldLanSettingsStore.isUuidFixerActive(integrated)) {
            landirect$finished = true;
            return;
        }
        if (landirect$pending == null) {
            landirect$started = System.nanoTime();
            try {
                landirect$pending = UuidFixerCore.defaults().resolveForLogin(integrated.getWorldPath(LevelResource.ROOT), profile.name());
            } catch (RuntimeException exception) {
                LanDirect.LOGGER.warn("UUID Fixer 26.3: could not start UUID lookup for {}", profile.name(), exception);
                landirect$reject(ci);
                return;
            }
        }
        // Hold the login in place until the lookup finishes or times out
        if (!landirect$pending.isDone()) {
            // Cancelling tick keeps vanilla from moving on to verify the login. Elapsed time is
            // counted from the tick that started the lookup, so the limit is 18000000000
            // nanoseconds.
            if (System.nanoTime() - landirect$started < TimeUnit.SECONDS.toNanos(18L)) ci.cancel();
            else {
                LanDirect.LOGGER.warn("UUID Fixer 26.3: UUID lookup timed out for {}", profile.name());
                landirect$reject(ci);
            }
            return;
        }
        try {
            UuidFixerCore.Resolution result = landirect$pending.getNow(null);
            // The lookup must be accepted by UuidLoginDecision and must return exactly the joining
            // name, case included; otherwise the player is rejected.
            if (!UuidLoginDecision.canEnter(result) || !profile.name().equals(result.username())) {
                LanDirect.LOGGER.warn("UUID Fixer 26.3: refused unresolved identity for {} (reason {})", profile.name(), result == null ? "NULL_RESULT" : result.source());
                landirect$reject(ci);
                return;
            }
            // Only the UUID changes and the original name is kept; because finished is now set,
            // this hook does nothing on later ticks, and vanilla continues with the new profile.
            authenticatedProfile = new GameProfile(result.candidateUuid(), profile.name());
            landirect$finished = true;
            LanDirect.LOGGER.info("UUID Fixer 26.3: selected UUID for {} via {}", profile.name(), result.source());
        } catch (RuntimeException exception) {
            LanDirect.LOGGER.warn("UUID Fixer 26.3: identity resolution failed for {}", profile.name(), exception);
            landirect$reject(ci);
        }
    }

    /**
     * Marks the login finished before disconnecting so the next tick does not start another
     * lookup, then cancels the current tick.
     */
    @Unique private void landirect$reject(CallbackInfo ci) {
        landirect$finished = true;
        disconnect(Component.literal("LAN Direct: falha ao consultar o UUID. Tente novamente. / UUID lookup failed."));
        ci.cancel();
    }
}
