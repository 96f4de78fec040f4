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
        MinecraftServer raw = player.level().getServer();
        if (raw == null || !raw.isSingleplayer() || !raw.isPublished()) return;
        if (raw.isSingleplayerOwner(player.nameAndId())) return;
        if (raw.forceGameMode()) return;

        PlayerStateStore.saveIfChanged(raw, player);
    }
}
