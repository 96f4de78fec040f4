/*
 * After the server handles a client-information packet, stores that player's reported language
 * under their UUID and then flushes any game-mode restore notices for them.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.util.ClientLocaleTracker;
import br.com.melmevik.landirect.util.GameModeRestoreNotifier;

import net.minecraft.network.protocol.game.ServerboundClientInformationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerLocaleMixin {
    /**
     * Bound to the listener's own player field.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * TAIL runs this after the vanilla handler's body.
     */
    @Inject(method = "handleClientInformation", at = @At("TAIL"))
    private void landirect$captureClientLocale(ServerboundClientInformationPacket packet, CallbackInfo ci) {
        ClientLocaleTracker.update(this.player.getUUID(), packet.information().language());
        // Runs after the update, so the tracker already holds this packet's language.
        GameModeRestoreNotifier.flush(this.player);
    }
}
