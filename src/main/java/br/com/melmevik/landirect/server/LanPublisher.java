/*
 * Opens an integrated server to LAN using stored world settings. publish refuses one configuration
 * outright, copies the settings onto the server and makes the publish call. It then refreshes the
 * status response, swaps the LAN discovery pinger, re-adds saved IP bans, records the session and
 * saves the settings. The pinger and player-limit steps reach fields by reflection and only log a
 * warning on failure, while any other throwable makes publish return false.
 */
package br.com.melmevik.landirect.server;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldIpBanStore;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.LanAddressUtil;
import br.com.melmevik.landirect.uuidfixer.UuidLoginGate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;

import net.minecraft.client.multiplayer.LanServerPingThread;
import net.minecraft.network.ServerStatusResponse;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.server.management.IPBanEntry;
import net.minecraft.server.management.IPBanList;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.StringTextComponent;

public final class LanPublisher {
    private LanPublisher() {}

    public static boolean publish(IntegratedServer server, WorldLanSettingsStore.Settings s) {
        try {
            // Fail closed: if the UUID login hook is missing and the UUID fixer is enabled
            // for an offline-mode world, do not publish. Online mode is unaffected.
            if (s.uuidFixer && !s.onlineMode && !UuidLoginGate.isHookInstalled()) {
                LanDirect.LOGGER.error("UUID Fixer login hook not installed: refusing UUID-mode publication. Check latest.log for LAN Direct UUID CoreMod messages.");
                // Logs whether the class loader finds the registration and script resources;
                // getResource gives null for a missing one.
                ClassLoader loader = LanPublisher.class.getClassLoader();
                LanDirect.LOGGER.error("UUID CoreMod resources: registration={}, script={}",
                        loader.getResource("META-INF/coremods.json"),
                        loader.getResource("coremods/landirect_uuid_login.js"));
                UuidLoginGate.logHookDiagnostic();
                return false;
            }
            // Bound first, so if it throws, no server setting has been changed yet.
            WorldAdminListManager.bindAndLoad(server);
            server.func_71205_p(s.motd);
            server.func_71229_d(s.onlineMode);
            server.func_71188_g(s.pvp);
            server.func_184103_al().func_72371_a(s.whitelist);
            applyMaxPlayers(server.func_184103_al(), s.maxPlayers);

            boolean ok = server.func_195565_a(s.gameType, s.commands, s.port);
            // On false, the settings already copied stay on the server, but no session is recorded
            // and nothing is saved.
            if (!ok) return false;
            server.func_71205_p(s.motd);
            server.func_147134_at().func_151315_a(new StringTextComponent(s.motd));
            // Refresh the cached status response so it reports the configured player limit.
            server.func_147134_at().func_151319_a(new ServerStatusResponse.Players(s.maxPlayers, server.func_184103_al().func_72394_k()));
            // Drops the cached JSON so the next status reply is built from the new description and
            // player counts.
            server.func_147134_at().invalidateJson();
            replaceLanPinger(server, s.motd, s.port);
            restoreIpBans(server);

            // The session is set only after every earlier step, and settings are saved last, so
            // they are stored only for a publication that got this far.
            String address = LanAddressUtil.bestAddress(s.port);
            LanSession.set(s.port, address);
            WorldLanSettingsStore.save(server, s);
            return true;
        } catch (Throwable t) {
            LanDirect.LOGGER.error("Failed to publish LAN Direct world", t);
            return false;
        }
    }

    private static void restoreIpBans(IntegratedServer server) {
        try {
            IPBanList bans = server.func_184103_al().func_72363_f();
            boolean changed = false;
            for (Map.Entry<String, String> e : WorldIpBanStore.all(server).entrySet()) {
                // Entries for which the list check returns true are skipped, and the list is
                // written once at the end only if something was added.
                if (!bans.func_199044_a(e.getKey())) {
                    bans.func_152687_a(new IPBanEntry(e.getKey(), new Date(), "LAN Direct", null, e.getValue()));
                    changed = true;
                }
            }
            if (changed) bans.func_152678_f();
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("Could not restore LAN Direct per-world IP bans", t);
        }
    }

    private static void replaceLanPinger(IntegratedServer server, String motd, int port) {
        try {
            Field field = null;
            // Takes the first declared field whose type is LanServerPingThread or a subclass of
            // it.
            for (Field f : IntegratedServer.class.getDeclaredFields()) if (LanServerPingThread.class.isAssignableFrom(f.getType())) { field = f; break; }
            if (field == null) throw new NoSuchFieldException("IntegratedServer LAN pinger");
            field.setAccessible(true);
            Object old = field.get(server);
            // The old pinger is interrupted before the replacement, built with the motd and the
            // port as text, is installed and started.
            if (old instanceof LanServerPingThread) ((LanServerPingThread) old).interrupt();
            LanServerPingThread replacement = new LanServerPingThread(motd, Integer.toString(port));
            field.set(server, replacement);
            replacement.start();
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("Could not replace the 1.16.5 LAN discovery pinger; direct connection still works", t);
        }
    }

    private static void applyMaxPlayers(PlayerList list, int value) {
        try {
            Field f = null;
            for (Field candidate : PlayerList.class.getDeclaredFields()) {
                int m = candidate.getModifiers();
                // Candidates are non-static final int fields, and the first whose current value
                // equals what func_72352_l returns is taken. Example: fields holding 8 and 20,
                // with the getter returning 8, select the one holding 8.
                if (candidate.getType() == Integer.TYPE && Modifier.isFinal(m) && !Modifier.isStatic(m)) {
                    candidate.setAccessible(true);
                    if (candidate.getInt(list) == list.func_72352_l()) { f = candidate; break; }
                }
            }
            if (f == null) throw new NoSuchFieldException("maxPlayers final int field");
            try {
                Field modifiers = Field.class.getDeclaredField("modifiers");
                modifiers.setAccessible(true);
                // Clearing FINAL may fail and is ignored. setInt below can still succeed because
                // setAccessible(true) lets reflection write a non-static final field.
                modifiers.setInt(f, f.getModifiers() & ~Modifier.FINAL);
            } catch (Throwable ignored) {
            }
            f.setInt(list, value);
        } catch (Throwable t) {
            LanDirect.LOGGER.warn("Could not change maxPlayers to {} on 1.16.5", value, t);
        }
    }
}
