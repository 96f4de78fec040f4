/*
 * Restores and keeps saving each player's game mode on an integrated server through
 * PlayerStateStore. On login, a saved mode that differs from the current one is applied and a
 * notice is queued in pending. Player ticks save changes and count the notice down until it is
 * sent. Logout drops the notice and, past the func_213199_b check, saves the mode. The handlers
 * are instance methods, so an instance must be registered on the event bus.
 */
package br.com.melmevik.landirect.event;

import br.com.melmevik.landirect.config.PlayerStateStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PlayerStateHandler {
    private final Map<UUID, PendingNotice> pending = new HashMap<>();

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        MinecraftServer raw = player.func_184102_h();
        if (!(raw instanceof IntegratedServer)) return;
        IntegratedServer server = (IntegratedServer) raw;
        // A player who fails either server check is left untouched, and nothing is restored or
        // remembered.
        if (!server.func_71344_c() || server.func_213199_b(player.func_146103_bH())) return;

        if (PlayerStateStore.hasSavedGameMode(server, player.func_110124_au())) {
            GameType saved = PlayerStateStore.loadGameMode(server, player.func_110124_au());
            if (saved != null && player.field_71134_c.func_73081_b() != saved) {
                player.func_71033_a(saved);
                // The countdown starts at 20 and drops by one on each END tick, so the message is
                // sent on the 20th tick after login.
                pending.put(player.func_110124_au(), new PendingNotice(saved, 20));
            }
        }
        // Called whether or not a mode was restored.
        PlayerStateStore.remember(server, player);
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        MinecraftServer raw = player.func_184102_h();
        if (!(raw instanceof IntegratedServer)) return;
        IntegratedServer server = (IntegratedServer) raw;
        // The notice is removed before the host check, so no pending notice outlives the session
        // for any player.
        pending.remove(player.func_110124_au());
        if (server.func_213199_b(player.func_146103_bH())) return; // the host's game mode is not persisted
        // Unlike login and playerTick, this save does not depend on func_71344_c.
        PlayerStateStore.saveGameMode(server, player);
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        MinecraftServer raw = player.func_184102_h();
        if (!(raw instanceof IntegratedServer)) return;
        IntegratedServer server = (IntegratedServer) raw;
        if (!server.func_71344_c() || server.func_213199_b(player.func_146103_bH())) return;

        // Runs on every tick; PlayerStateStore decides whether anything is written.
        PlayerStateStore.saveIfChanged(server, player);

        PendingNotice notice = pending.get(player.func_110124_au());
        if (notice == null) return;
        notice.ticks--;
        if (notice.ticks > 0) return;
        pending.remove(player.func_110124_au());
        boolean pt = isPt(player);
        String mode = localizedMode(notice.mode, pt);
        player.func_145747_a(new StringTextComponent(pt
                ? "LAN Direct: modo de jogo anterior restaurado para " + mode + "."
                : "LAN Direct: previous game mode restored to " + mode + ".")
                .func_240699_a_(TextFormatting.GREEN), player.func_110124_au());
    }

    private static boolean isPt(ServerPlayerEntity p) {
        String l = p.getLanguage();
        // Any language code that begins with pt, in any case, gets Portuguese; a null language
        // gets English.
        return l != null && l.toLowerCase().startsWith("pt");
    }

    private static String localizedMode(GameType mode, boolean pt) {
        if (mode == GameType.CREATIVE) return pt ? "Criativo" : "Creative";
        if (mode == GameType.ADVENTURE) return pt ? "Aventura" : "Adventure";
        if (mode == GameType.SPECTATOR) return pt ? "Espectador" : "Spectator";
        // SURVIVAL and any mode not matched above are shown as Survival.
        return pt ? "Sobrevivência" : "Survival";
    }

    private static final class PendingNotice {
        final GameType mode;
        /**
         * A mutable countdown in ticks, changed in place by playerTick.
         */
        int ticks;
        PendingNotice(GameType m, int t) { mode = m; ticks = t; }
    }
}
