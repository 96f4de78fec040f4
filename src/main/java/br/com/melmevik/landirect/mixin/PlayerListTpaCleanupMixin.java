/*
 * Sets the game mode of guests who join a LAN world, and clears their teleport requests when they
 * leave. On join, a guest gets the forced game type, then a game mode saved from an earlier visit,
 * then the default game type, in that order of priority. PlayerStateStore then records the player.
 * On leaving, the game mode is saved unless the server forces one, and TPA requests are cancelled
 * for the player's UUID.
 */
package br.com.melmevik.landirect.mixin;

import br.com.melmevik.landirect.command.TpaRequestManager;
import br.com.melmevik.landirect.config.PlayerStateStore;
import br.com.melmevik.landirect.util.LanDirectText;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
public abstract class PlayerListTpaCleanupMixin {

    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void landirect$applyLanGameMode(Connection connection, ServerPlayer player, CommonListenerCookie cookie, CallbackInfo ci) {
        MinecraftServer server = player.level().getServer();
        // Only guests on a published singleplayer world are touched; the host, and any world not
        // open to LAN, keep vanilla behaviour.
        if (server == null || !server.isSingleplayer() || !server.isPublished()) return;
        if (server.isSingleplayerOwner(player.nameAndId())) return;

        if (server.forceGameMode()) {
            GameType configured = server.getForcedGameType();
            if (configured == null) {
                configured = server.getDefaultGameType();
            }
            if (configured != null && player.gameMode() != configured) {
                player.setGameMode(configured);
            }
        } else if (PlayerStateStore.hasSavedGameMode(server, player.getUUID())) {
            GameType saved = PlayerStateStore.loadGameMode(server, player.getUUID());
            if (saved != null && player.gameMode() != saved) {
                player.setGameMode(saved);
                // The client language from the join cookie is used when present, with
                // LanDirectText.localeFor as the fallback. The mode name is then localized through
                // a key such as landirect.game_mode.survival for SURVIVAL.
                String locale = cookie != null && cookie.clientInformation() != null
                        ? cookie.clientInformation().language()
                        : LanDirectText.localeFor(player);
                String gameModeKey = "landirect.game_mode." + saved.name().toLowerCase(Locale.ROOT);
                player.sendSystemMessage(LanDirectText.localized(
                        locale,
                        "landirect.message.game_mode_restored",
                        LanDirectText.localized(locale, gameModeKey)
                ).withStyle(ChatFormatting.GREEN));
            }
        } else {
            GameType configured = server.getDefaultGameType();
            if (configured != null && player.gameMode() != configured) {
                player.setGameMode(configured);
            }
        }
        // Runs for every guest that reaches this point, even when no game mode changed.
        PlayerStateStore.remember(server, player);
    }

    @Inject(method = "remove", at = @At("HEAD"))
    private void landirect$saveAndCleanupOnDisconnect(ServerPlayer player, CallbackInfo ci) {
        MinecraftServer server = player.level().getServer();
        // The host is excluded, and nothing is saved under a forced game mode, which matches the
        // join logic that ignores saved modes in that case. Unlike the join handler, this does not
        // require the world to be published.
        if (server != null && server.isSingleplayer()
                && !server.isSingleplayerOwner(player.nameAndId())
                && !server.forceGameMode()) {
            PlayerStateStore.saveGameMode(server, player);
        }
        // Runs for every removed player, host included, whether or not the game mode was saved.
        TpaRequestManager.cancelFor(player.getUUID());
    }
}
