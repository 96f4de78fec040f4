/*
 * Carries each returning player's saved game mode from the moment their data is read off disk to
 * the moment they finish logging in, so it can be reapplied while a LAN session is open.
 * onPlayerLoad records the mode in a shared concurrent map keyed by the player's UUID, and onLogin
 * removes the entry and applies it. onLogout and clearCachedGameModes discard entries so a stale
 * mode is never reused. For a mode to be restored, the load event must fire before the login event
 * for that player.
 */
package br.com.melmevik.landirect.event;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.command.TpaRequestManager;
import br.com.melmevik.landirect.server.LanSession;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.GameType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public final class CommonEventHandler {
    /**
     * Entries exist only between onPlayerLoad and the next onLogin, onLogout or
     * clearCachedGameModes for that UUID.
     */
    private static final Map<UUID, GameType> LOADED_GAME_MODES = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onPlayerLoad(PlayerEvent.LoadFromFile event) {
        EntityPlayer player = event.getEntityPlayer();
        // Only EntityPlayerMP instances are tracked; any other player object leaves the map
        // untouched.
        if (!(player instanceof EntityPlayerMP)) return;

        EntityPlayerMP mp = (EntityPlayerMP) player;
        UUID id = mp.func_110124_au();
        boolean hasVanillaPlayerData = false;
        File directory = event.getPlayerDirectory();
        if (directory != null) {
            // Saved data is looked for as <playerUUID>.dat inside the player directory; a null
            // directory counts as no saved data.
            File vanillaData = new File(directory, event.getPlayerUUID() + ".dat");
            hasVanillaPlayerData = vanillaData.isFile();
        }

        MinecraftServer server = mp.func_184102_h();
        // All four must hold for the host case: a server exists, func_71264_H is true,
        // func_71214_G is non-null, and that name equals the player's func_70005_c_ ignoring case.
        boolean isHost = server != null
                && server.func_71264_H()
                && server.func_71214_G() != null
                && server.func_71214_G().equalsIgnoreCase(mp.func_70005_c_());

        // Only players with saved data (or the host) have a game mode worth restoring
        if (!hasVanillaPlayerData && !isHost) {
            // Removing here drops any entry left from an earlier load, so a player without saved
            // data cannot inherit one.
            LOADED_GAME_MODES.remove(id);
            return;
        }

        GameType loaded = mp.field_71134_c.func_73081_b();
        // A null game type clears the entry instead of storing it, since ConcurrentHashMap rejects
        // null values.
        if (loaded != null) {
            LOADED_GAME_MODES.put(id, loaded);
            LanDirect.LOGGER.debug("Captured saved game mode {} for returning player {}",
                    loaded.func_77149_b(), mp.func_70005_c_());
        } else {
            LOADED_GAME_MODES.remove(id);
        }
    }

    @SubscribeEvent
    public void onLogin(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // The entry is removed before the session check, so a cached mode is used at most once and
        // is discarded even when no LAN session is open.
        GameType previous = LOADED_GAME_MODES.remove(player.func_110124_au());
        if (!LanSession.isOpen() || previous == null) return;

        // A failure while applying the mode is logged and swallowed, so login carries on.
        try {
            player.func_71033_a(previous);
            LanDirect.LOGGER.debug("Restored LAN Direct game mode {} for returning player {}",
                    previous.func_77149_b(), player.func_70005_c_());
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("Could not restore previous game mode for {}", player.func_70005_c_(), t);
        }
    }

    @SubscribeEvent
    public void onLogout(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            // On logout, cancelFor receives the player's id, and any cached game mode that was not
            // used is dropped.
            TpaRequestManager.cancelFor(event.player.func_110124_au());
            LOADED_GAME_MODES.remove(event.player.func_110124_au());
        }
    }

    /**
     * Empties the cache for every player at once.
     */
    public static void clearCachedGameModes() {
        LOADED_GAME_MODES.clear();
    }
}
