/*
 * Tracks pending teleport requests in memory through three static maps, all touched only inside
 * synchronized static methods. One map goes from target to request, one indexes requester to
 * target, and one records each requester's last successful request time. create refuses a player
 * who already has an incoming or outgoing request, so each player takes part in at most one
 * pending request. Expiry is checked lazily on lookup, in bulk at the start of create, and by
 * expireDue, which hands expired requests back to its caller.
 */
package br.com.melmevik.landirect.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class TpaRequestManager {
    /**
     * Compared with >=, so a request exactly 30000 ms old already counts as expired.
     */
    public static final long REQUEST_TIMEOUT_MILLIS = 30_000L;
    public static final long REQUEST_COOLDOWN_MILLIS = 5_000L;

    /**
     * The authoritative store. TARGET_BY_REQUESTER must be changed alongside it, which remove and
     * the expiry loops do.
     */
    private static final Map<UUID, Request> INCOMING_BY_TARGET = new HashMap<>();
    private static final Map<UUID, UUID> TARGET_BY_REQUESTER = new HashMap<>();
    /**
     * Never cleared by remove or expiry, only by clearAll, so the cooldown applies even after a
     * request is accepted, denied or cancelled.
     */
    private static final Map<UUID, Long> LAST_REQUEST_AT = new HashMap<>();

    private TpaRequestManager() {
    }

    /**
     * Checks run in order: purge expired requests, test whether the requester is busy, test
     * whether the target is busy, then the cooldown. A busy player therefore sees a busy state
     * rather than a cooldown.
     */
    public static synchronized CreateResult create(UUID requesterId, UUID targetId, RequestMode mode, long now) {
        cleanupExpired(now);
        Request currentOutgoing = outgoing(requesterId).orElse(null);
        if (currentOutgoing != null || INCOMING_BY_TARGET.containsKey(requesterId)) {
            return new CreateResult(CreateState.REQUESTER_BUSY, 0);
        }
        if (INCOMING_BY_TARGET.containsKey(targetId) || outgoing(targetId).isPresent()) {
            return new CreateResult(CreateState.TARGET_BUSY, 0);
        }

        long last = LAST_REQUEST_AT.getOrDefault(requesterId, 0L);
        // With last at 10000 and now 12000, remaining is 5000 - 2000 = 3000, giving COOLDOWN. A
        // first request uses last 0, so with a real clock remaining is negative.
        long remaining = REQUEST_COOLDOWN_MILLIS - (now - last);
        if (remaining > 0) {
            return new CreateResult(CreateState.COOLDOWN, remaining);
        }

        Request request = new Request(requesterId, targetId, mode, now);
        INCOMING_BY_TARGET.put(targetId, request);
        TARGET_BY_REQUESTER.put(requesterId, targetId);
        LAST_REQUEST_AT.put(requesterId, now);
        return new CreateResult(CreateState.SUCCESS, 0);
    }

    /**
     * The request is removed in both the SUCCESS and EXPIRED cases, so it can be consumed only
     * once.
     */
    public static synchronized ConsumeResult takeIncoming(UUID targetId, long now) {
        Request request = INCOMING_BY_TARGET.get(targetId);
        if (request == null) {
            return new ConsumeResult(ConsumeState.NONE, null);
        }
        if (isExpired(request, now)) {
            remove(request);
            return new ConsumeResult(ConsumeState.EXPIRED, request);
        }
        remove(request);
        return new ConsumeResult(ConsumeState.SUCCESS, request);
    }

    public static synchronized ConsumeResult cancelOutgoing(UUID requesterId, long now) {
        Request request = outgoing(requesterId).orElse(null);
        if (request == null) {
            return new ConsumeResult(ConsumeState.NONE, null);
        }
        if (isExpired(request, now)) {
            remove(request);
            return new ConsumeResult(ConsumeState.EXPIRED, request);
        }
        remove(request);
        return new ConsumeResult(ConsumeState.SUCCESS, request);
    }

    /**
     * Peeks without consuming, but still drops and hides a request that has expired.
     */
    public static synchronized Optional<Request> incoming(UUID targetId, long now) {
        Request request = INCOMING_BY_TARGET.get(targetId);
        if (request == null) {
            return Optional.empty();
        }
        if (isExpired(request, now)) {
            remove(request);
            return Optional.empty();
        }
        return Optional.of(request);
    }

    /**
     * Drops both the player's incoming and outgoing requests without reporting anything, and
     * leaves their cooldown time in place.
     */
    public static synchronized void cancelFor(UUID playerId) {
        Request incoming = INCOMING_BY_TARGET.get(playerId);
        if (incoming != null) {
            remove(incoming);
        }
        Request outgoing = outgoing(playerId).orElse(null);
        if (outgoing != null) {
            remove(outgoing);
        }
    }

    public static synchronized void clearAll() {
        INCOMING_BY_TARGET.clear();
        TARGET_BY_REQUESTER.clear();
        LAST_REQUEST_AT.clear();
    }

    /**
     * Mirrors cleanupExpired but collects the removed requests. The iterator's own remove is
     * needed to delete entries safely during iteration.
     */
    public static synchronized List<Request> expireDue(long now) {
        List<Request> expired = new ArrayList<>();
        Iterator<Map.Entry<UUID, Request>> iterator = INCOMING_BY_TARGET.entrySet().iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next().getValue();
            if (isExpired(request, now)) {
                expired.add(request);
                iterator.remove();
                TARGET_BY_REQUESTER.remove(request.requesterId());
            }
        }
        return expired;
    }

    /**
     * Resolves through the requester index; the result is empty if the index has no entry or the
     * target no longer holds a request.
     */
    private static Optional<Request> outgoing(UUID requesterId) {
        UUID targetId = TARGET_BY_REQUESTER.get(requesterId);
        return targetId == null ? Optional.empty() : Optional.ofNullable(INCOMING_BY_TARGET.get(targetId));
    }

    private static void cleanupExpired(long now) {
        Iterator<Map.Entry<UUID, Request>> iterator = INCOMING_BY_TARGET.entrySet().iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next().getValue();
            if (isExpired(request, now)) {
                iterator.remove();
                TARGET_BY_REQUESTER.remove(request.requesterId());
            }
        }
    }

    private static boolean isExpired(Request request, long now) {
        return now - request.createdAtMillis() >= REQUEST_TIMEOUT_MILLIS;
    }

    /**
     * Deletes both entries together so the index and the main map stay in step.
     */
    private static void remove(Request request) {
        INCOMING_BY_TARGET.remove(request.targetId());
        TARGET_BY_REQUESTER.remove(request.requesterId());
    }

    public record Request(UUID requesterId, UUID targetId, RequestMode mode, long createdAtMillis) {
    }

    public enum RequestMode {
        TO_TARGET,
        TARGET_TO_REQUESTER
    }

    /**
     * cooldownRemainingMillis is nonzero only for COOLDOWN; create passes 0 for every other state.
     */
    public record CreateResult(CreateState state, long cooldownRemainingMillis) {
    }

    /**
     * request is null only for NONE; for EXPIRED it holds the request that was just removed.
     */
    public record ConsumeResult(ConsumeState state, Request request) {
    }

    public enum CreateState {
        SUCCESS,
        REQUESTER_BUSY,
        TARGET_BUSY,
        COOLDOWN
    }

    public enum ConsumeState {
        SUCCESS,
        NONE,
        EXPIRED
    }
}
