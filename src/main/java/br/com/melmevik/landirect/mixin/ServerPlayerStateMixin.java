/*
 * After each server-side tick of a guest on a published singleplayer world, hands the player to
 * PlayerStateStore.saveIfChanged. The host and worlds with a forced game mode are skipped, which
 * are the same cases in which the join handler never restores a saved mode.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.config.PlayerStateStore;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerStateMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void landirect$saveGameModeChanges(CallbackInfo ci) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        MinecraftServer server = player.level().getServer();
        if (server == null || !server.isSingleplayer() || !server.isPublished()) return;
        if (server.isSingleplayerOwner(player.nameAndId())) return;
        if (server.forceGameMode()) return;

        PlayerStateStore.saveIfChanged(server, player);
    }
}
