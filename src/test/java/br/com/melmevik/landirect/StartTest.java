/*
 * Tests the mod in two ways. One test boots the mod loader inside this JVM and inspects the server
 * class it loads. The other runs the whole game through GameRun and checks the lines it printed.
 */
package br.com.melmevik.landirect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.neoforged.fml.loading.ModLoader;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void modLoadsAndItsMixinIsAppliedToTheServer() throws Exception {
        ClassLoader game = ModLoader.boot();

        assertEquals(List.of("landirect"), ModLoader.mods().stream().map(ModLoader.ModInfo::modId).toList());
        // Passing false loads the class without initializing it. The class is taken from the
        // game's loader, where mixins apply.
        Class<?> server = Class.forName("net.minecraft.server.MinecraftServer", false, game);
        // A method containing this name exists only if the mixin was merged into the class.
        assertTrue(Arrays.stream(server.getDeclaredMethods()).anyMatch(method -> method.getName().contains("landirect$expireTpaRequests")));
    }

    @Test
    void startPublishesTheWorldAndGuestsComeAndGo() throws Exception {
        GameRun.writeAccounts(gameDir);

        List<String> out = GameRun.run(gameDir, "/publish", "join Bob", "leave Bob");

        // The full output is the failure message, so a failed check shows the entire log.
        assertTrue(out.contains("[ModLoader] Loading mod landirect 1.0.1 (LAN Direct)"), String.join("\n", out));
        assertTrue(out.contains("ready"));
        assertTrue(out.stream().anyMatch(line -> line.matches("\\[chat] Multiplayer game is now hosted on port \\d+")));
        // The join line has to carry the UUID taken from accounts.json.
        assertTrue(out.contains("[joined Bob " + GameRun.BOB + "]"));
        assertTrue(out.contains("[chat] Bob left the game"));
        assertTrue(out.contains("[stopped]"));
    }
}
