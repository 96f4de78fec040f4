/*
 * A probe for a failed LAN publish. It builds an integrated server whose publishServer always
 * fails and a client that hands back that server. When asked, it first saves settings with the
 * motd "Before". It then publishes with the motd "After" and returns two strings: whether publish
 * reported success, and the motd the store holds afterwards.
 */
package br.com.melmevik.landirect.client;

import br.com.melmevik.landirect.config.WorldLanSettingsStore;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;

/**
 * Runs inside the game's class loader (mixins applied): publishes a world whose opening to LAN
 * fails after the settings were saved, and reports what the store holds afterwards.
 */
public final class FailedPublishProbe {
    private FailedPublishProbe() {
    }

    public static List<String> run(Path gameDir, boolean hadSettings) {
        GameProfile host = new GameProfile(UUID.randomUUID(), "Host");
        // This override opens nothing and returns false, so every publish fails at this step,
        // after whatever publish did before calling it.
        IntegratedServer server = new IntegratedServer(gameDir, gameDir.resolve("saves/world"), host, name -> null) {
            @Override
            public boolean publishServer(MultiplayerScope scope, boolean allowCommands, int port) {
                return false;
            }
        };
        // This override makes getSingleplayerServer return the server above, so publish acts on
        // it.
        Minecraft client = new Minecraft(gameDir, host) {
            @Override
            public IntegratedServer getSingleplayerServer() {
                return server;
            }
        };
        // When hadSettings is false no file is written, so the store reports "none" unless publish
        // leaves settings behind.
        if (hadSettings) {
            WorldLanSettingsStore.save(server, new WorldLanSettingsStore.Settings(25565, "Before", 4, true, true, false,
                    false, false, "survival", false, false, false));
        }
        boolean published = LanDirectUi2PublishService.publish(client, new LanDirectUi2PublishService.Options(
                HttpUtil.getAvailablePort(), 8, "After", 2, false, true, GameType.CREATIVE, false, false));
        // For example, ["false", "Before"] means the earlier settings remain, and ["false",
        // "After"] means the settings written by publish remain.
        return List.of(Boolean.toString(published), WorldLanSettingsStore.load(server).map(WorldLanSettingsStore.Settings::motd).orElse("none"));
    }
}
