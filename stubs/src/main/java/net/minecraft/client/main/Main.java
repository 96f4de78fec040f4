// Stand-in for Minecraft's client entry point: loads the mods (through the stand-in loader),
// starts the local account services (and points the mod's profile-service setting at them,
// unless it is given), opens the world DIR/saves/NAME with the host joined, prints
// "ready", then carries out console lines until "stop".
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.UUIDUtil;
import net.neoforged.fml.loading.ModLoader;

public class Main {
    /** The mod's setting for the profile service the UUID Fixer asks; pointed at the local one. */
    private static final String PROFILE_SERVICE_SETTING = "landirect.uuidfixer.profileService";

    public static void main(String[] args) throws Exception {
        if (!ModLoader.isGameLoader(Main.class.getClassLoader())) {
            ModLoader.launch(Main.class.getName(), args);
            return;
        }
        Path gameDir = Path.of(option(args, "--gameDir", "."));
        String world = option(args, "--world", "world");
        String username = option(args, "--username", "Player");

        AccountsService accounts = new AccountsService(gameDir.resolve("accounts.json"));
        String profileService = accounts.start();
        if (System.getProperty(PROFILE_SERVICE_SETTING) == null) {
            System.setProperty(PROFILE_SERVICE_SETTING, profileService);
        }
        Throwable[] failure = new Throwable[1];
        Thread render = new Thread(new ThreadGroup("game"), () -> {
            try {
                Minecraft minecraft = new Minecraft(gameDir, new GameProfile(UUIDUtil.createOfflinePlayerUUID(username), username));
                minecraft.startSingleplayer(gameDir.resolve("saves").resolve(world), accounts);
                System.out.println("ready");
                new Console(minecraft).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
            } catch (Throwable throwable) {
                failure[0] = throwable;
            }
        }, "Render thread");
        render.start();
        render.join();
        accounts.stop();
        if (failure[0] != null) {
            failure[0].printStackTrace(System.out);
            System.exit(1);
        }
        System.out.println("[stopped]");
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return fallback;
    }
}
