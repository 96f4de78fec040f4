/*
 * Checks the publish options of the LAN Direct screen: which value ranges count as valid, and that
 * a failed publish restores or removes the world's stored settings. The failure cases run inside a
 * helper class loaded through the mod loader's class loader, and that helper reports back plain
 * strings.
 */
package br.com.melmevik.landirect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.ModLoader;

class LanDirectUi2PublishServiceTest {
    @TempDir
    Path gameDir;

    private static LanDirectUi2PublishService.Options options(int port, int maxPlayers, String motd, int onlineIndex, GameType gameMode) {
        // Only port, max players, MOTD, online index and game mode vary; the four booleans are the
        // same in every case.
        return new LanDirectUi2PublishService.Options(port, maxPlayers, motd, onlineIndex, false, true, gameMode, false, false);
    }

    @Test
    void optionsAreValidOnlyWithinTheirRanges() {
        // Both ends are inclusive: port 1024 to 65535, max players 1 to 100, a MOTD of up to 100
        // characters, and online index 0 to 2; a blank MOTD or a null game mode is invalid.
        assertTrue(options(1024, 1, "M", 0, GameType.SURVIVAL).valid());
        assertTrue(options(65535, 100, "M".repeat(100), 2, GameType.SPECTATOR).valid());
        assertFalse(options(1023, 8, "M", 0, GameType.SURVIVAL).valid());
        assertFalse(options(65536, 8, "M", 0, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 0, "M", 0, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 101, "M", 0, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 8, " ", 0, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 8, "M".repeat(101), 0, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 8, "M", 3, GameType.SURVIVAL).valid());
        assertFalse(options(25565, 8, "M", 0, null).valid());
    }

    @SuppressWarnings("unchecked")
    private List<String> failedPublish(boolean hadSettings) throws Exception {
        // Class.forName with initialization loads the probe under ModLoader.boot(), and its static
        // run(Path, boolean) is called by reflection with the temporary game directory.
        Class<?> probe = Class.forName("br.com.melmevik.landirect.client.FailedPublishProbe", true, ModLoader.boot());
        return (List<String>) probe.getMethod("run", Path.class, boolean.class).invoke(null, gameDir, hadSettings);
    }

    @Test
    void aFailedPublishPutsBackTheEarlierSettings() throws Exception {
        // The expected lists differ only in the second entry, which names the settings left
        // behind: the earlier "Before" values or "none".
        assertEquals(List.of("false", "Before"), failedPublish(true));
    }

    @Test
    void aFailedPublishOfANewWorldLeavesNoSettings() throws Exception {
        assertEquals(List.of("false", "none"), failedPublish(false));
    }
}
