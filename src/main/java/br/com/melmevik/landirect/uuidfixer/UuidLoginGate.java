/*
 * Holds back player logins on an integrated (LAN) server until an asynchronous UUID lookup for the
 * player's name has finished, then swaps the login handler's game profile for one that carries the
 * resolved UUID. The world setting for the UUID fixer decides whether this happens. beforeAccept
 * returns false while it waits, so it is called again for the same handler, and per-handler
 * progress is kept in a weak map keyed by the handler. Handler fields are found by their type
 * through reflection and then cached. isHookInstalled and logHookDiagnostic probe a static marker
 * method on ServerLoginNetHandler.
 */
package br.com.melmevik.landirect.uuidfixer;

import br.com.melmevik.landirect.LanDirect;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.login.ServerLoginNetHandler;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.text.StringTextComponent;

public final class UuidLoginGate {
    /**
     * A lookup still unfinished 9 seconds after its Pending entry was created gets the login
     * refused.
     */
    private static final long MAX_NANOS = TimeUnit.SECONDS.toNanos(9);
    /**
     * Weak keys let an entry drop out once its handler is unreachable, and the synchronized
     * wrapper serialises access from different threads.
     */
    private static final Map<Object, Pending> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Filled on first use by findField; volatile makes a field cached on one thread visible to the
     * others.
     */
    private static volatile Field profileField;
    private static volatile Field serverField;

    private UuidLoginGate() {}

    public static boolean isHookInstalled() {
        try {
            // Any reflective or linkage failure, or a result other than TRUE, counts as the hook
            // being absent.
            return Boolean.TRUE.equals(ServerLoginNetHandler.class
                    .getDeclaredMethod("landirect$uuidGateInstalled")
                    .invoke(null));
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }

    public static void logHookDiagnostic() {
        try {
            Method marker = ServerLoginNetHandler.class.getDeclaredMethod("landirect$uuidGateInstalled");
            // Reaching this line means the marker exists, so its actual return value is logged.
            LanDirect.LOGGER.error("UUID hook diagnostic: marker exists but returned {} or could not be invoked",
                    marker.invoke(null));
        } catch (NoSuchMethodException missing) {
            LanDirect.LOGGER.error(
                    "UUID hook diagnostic: marker not found in ServerLoginNetHandler. " +
                            "CoreMod registration, transformation and 1.16.5 method names must be checked.");
        } catch (Throwable failed) {
            LanDirect.LOGGER.error("UUID hook diagnostic: marker verification failed", failed);
        }
    }

    /**
     * Returns true when the login may proceed; false means the login is still waiting
     * for the UUID lookup or has been refused.
     */
    public static boolean beforeAccept(Object listener) {
        if (!(listener instanceof ServerLoginNetHandler)) {
            return false;
        }
        ServerLoginNetHandler handler = (ServerLoginNetHandler) listener;

        try {
            MinecraftServer raw = (MinecraftServer) findField(
                    ServerLoginNetHandler.class, MinecraftServer.class, true).get(handler);
            // Servers that are not integrated pass through untouched, so only integrated servers
            // with the fixer active are gated.
            if (!(raw instanceof IntegratedServer)) {
                return true;
            }

            IntegratedServer server = (IntegratedServer) raw;
            if (!WorldLanSettingsStore.isUuidFixerActive(server)) {
                return true;
            }

            Field field = findField(ServerLoginNetHandler.class, GameProfile.class, false);
            GameProfile profile = (GameProfile) field.get(handler);
            // A missing profile or name is refused before any Pending entry is made.
            if (profile == null || profile.getName() == null) {
                disconnect(handler, "UUID: invalid login profile");
                return false;
            }

            // When func_213199_b accepts the profile, the login goes ahead with the profile
            // unchanged.
            if (server.func_213199_b(profile)) {
                return true;
            }

            // Any exception from name validation or from starting the lookup ends in the catch
            // below, which denies the login.
            UuidFixerCore.validateName(profile.getName());
            Pending entry = PENDING.get(listener);
            // Only the first call for a handler starts a lookup, and later calls reuse the stored
            // entry.
            if (entry == null) {
                Path root = WorldLanSettingsStore.worldRoot(server);
                entry = new Pending(root, profile.getName(), UuidFixerCore.resolveForLogin(root, profile.getName()));
                PENDING.put(listener, entry);
            }

            // Once an entry is denied, later calls return false without disconnecting again.
            if (entry.denied) {
                return false;
            }
            // Refuses the login if the name or the world root differs from the ones the lookup was
            // started for.
            if (!entry.name.equals(profile.getName()) || !entry.root.equals(WorldLanSettingsStore.worldRoot(server))) {
                return deny(handler, entry, "UUID: changed profile/world during login");
            }
            if (!entry.lookup.isDone()) {
                // For example, a call 3 s after startedAt returns false to keep waiting, while one
                // at 9.5 s denies.
                if (System.nanoTime() - entry.startedAt < MAX_NANOS) {
                    return false;
                }
                return deny(handler, entry, "LAN Direct: UUID lookup timeout / Tempo esgotado");
            }

            // The future is done, so getNow does not block; an exceptional completion throws here
            // and is handled by the catch.
            UuidFixerCore.Resolution selected = entry.lookup.getNow(null);
            if (selected == null || !selected.canEnter() || selected.candidateUuid == null
                    || !entry.name.equals(selected.username)) {
                return deny(handler, entry,
                        "LAN Direct: UUID lookup unavailable / Consulta UUID indisponivel");
            }

            // Keeps the original name but uses the resolved UUID, then removes the entry because
            // the login is finished.
            field.set(handler, new GameProfile(selected.candidateUuid, profile.getName()));
            PENDING.remove(listener);
            LanDirect.LOGGER.info("UUID Fixer 1.16.5: {} -> {} ({})",
                    profile.getName(), selected.candidateUuid, selected.source);
            return true;
        } catch (Throwable ex) {
            LanDirect.LOGGER.error("UUID Fixer: failed to select login identity safely", ex);
            // The entry may not exist yet, in which case deny only disconnects.
            Pending entry = PENDING.get(listener);
            return deny(handler, entry, "LAN Direct: UUID login error / Falha ao recuperar UUID");
        }
    }

    private static boolean deny(ServerLoginNetHandler handler, Pending entry, String reason) {
        if (entry != null) {
            // Marking the entry denied stops later calls from sending the disconnect again.
            entry.denied = true;
        }
        disconnect(handler, reason);
        return false;
    }

    private static void disconnect(ServerLoginNetHandler handler, String reason) {
        try {
            handler.func_194026_b(new StringTextComponent(reason));
        } catch (Throwable error) {
            LanDirect.LOGGER.error("Could not disconnect failed UUID login", error);
        }
    }

    // Locates the single declared field of the given type and caches it by role (server or profile).
    private static Field findField(Class<?> cls, Class<?> type, boolean server) throws Exception {
        // The cache is chosen by the role flag alone, so a cached field is returned whatever cls
        // or type is passed.
        Field cached = server ? serverField : profileField;
        if (cached != null) {
            return cached;
        }

        Field found = null;
        for (Field f : cls.getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())) {
                // Two matching fields throw instead of picking one arbitrarily.
                if (found != null) {
                    throw new NoSuchFieldException("Multiple matching login fields: " + type);
                }
                found = f;
            }
        }
        if (found == null) {
            throw new NoSuchFieldException("Login field not found: " + type);
        }

        // Needed because the matched field may be private.
        found.setAccessible(true);
        if (server) {
            serverField = found;
        } else {
            profileField = found;
        }
        return found;
    }

    /**
     * Holds per-handler login progress: the world root and name the lookup was started for, the
     * lookup itself, and the denial flag.
     */
    private static final class Pending {
        final Path root;
        final String name;
        final CompletableFuture<UuidFixerCore.Resolution> lookup;
        /**
         * Taken when the entry is built, which is just after the lookup is started, and used by
         * the timeout check.
         */
        final long startedAt = System.nanoTime();
        volatile boolean denied;

        Pending(Path root, String name, CompletableFuture<UuidFixerCore.Resolution> lookup) {
            this.root = root;
            this.name = name;
            this.lookup = lookup;
        }
    }
}
