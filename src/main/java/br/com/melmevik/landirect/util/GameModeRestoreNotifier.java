/*
 * Sends a player a green, localized message saying their game mode was restored, deferring it
 * until ClientLocaleTracker knows the player's locale. Deferred modes wait in a concurrent map
 * keyed by UUID. flush sends and clears the pending entry, and remove drops it without sending. A
 * second sendOrDefer before a flush overwrites the earlier mode, so only the latest is delivered.
 */
package br.com.melmevik.landirect.util;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class GameModeRestoreNotifier {
    private static final Map<UUID, GameType> PENDING = new ConcurrentHashMap<>();

    private GameModeRestoreNotifier() {}

    public static void sendOrDefer(ServerPlayer player, GameType gameType) {
        if (player == null || gameType == null) {
            return;
        }

        // Hold the message until the client's locale is known, so it can be localized.
        UUID playerId = player.getUUID();
        if (ClientLocaleTracker.has(playerId)) {
            send(player, gameType);
        } else {
            PENDING.put(playerId, gameType);
        }
    }

    public static void flush(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // remove returns and clears the entry in one step, so a second flush sends nothing.
        GameType pending = PENDING.remove(player.getUUID());
        if (pending != null) {
            send(player, pending);
        }
    }

    public static void remove(UUID playerId) {
        if (playerId != null) {
            PENDING.remove(playerId);
        }
    }

    private static void send(ServerPlayer player, GameType gameType) {
        // For example, GameType.SURVIVAL gives the key landirect.game_mode.survival. That key is
        // localized for the player and becomes the first argument of the message template.
        String gameModeKey = "landirect.game_mode." + gameType.name().toLowerCase(Locale.ROOT);
        player.sendSystemMessage(LanDirectText.forPlayer(
                player,
                "landirect.message.game_mode_restored",
                LanDirectText.forPlayer(player, gameModeKey)
        ).withStyle(ChatFormatting.GREEN));
    }
}
