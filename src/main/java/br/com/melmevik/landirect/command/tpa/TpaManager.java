/*
 * Keeps all pending teleport requests in memory and decides whether a new one may be created. Each
 * request is stored in INCOMING under its target, and TARGET_BY_REQUESTER maps the requester back
 * to that target, so a request can be found from either side. LAST_REQUEST holds each requester's
 * last successful creation time for the cooldown. create prunes expired entries before checking
 * busy states and cooldown, while takeIncoming and cancelOutgoing remove a request and report
 * whether it was live or had expired. Each non-private static method is synchronized on the class,
 * and the private helpers run only inside those calls.
 */
package br.com.melmevik.landirect.command.tpa;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

final class TpaManager {

    static final long REQUEST_TIMEOUT_MS = 30L * 1000L;
    static final long REQUEST_COOLDOWN_MS = 5L * 1000L;

    enum CreateState { SUCCESS, REQUESTER_BUSY, TARGET_BUSY, COOLDOWN }
    enum ConsumeState { SUCCESS, NONE, EXPIRED }

    static final class Request {
        final UUID requester;
        final UUID target;
        final boolean here;
        final long created;

        Request(UUID requester, UUID target, boolean here, long created) {
            this.requester = requester;
            this.target = target;
            this.here = here;
            this.created = created;
        }
    }

    static final class CreateResult {
        final CreateState state;
        final long cooldownRemaining;

        CreateResult(CreateState state, long cooldownRemaining) {
            this.state = state;
            this.cooldownRemaining = cooldownRemaining;
        }
    }

    static final class ConsumeResult {
        final ConsumeState state;
        final Request request;

        ConsumeResult(ConsumeState state, Request request) {
            this.state = state;
            this.request = request;
        }
    }

    // pending requests keyed by target; TARGET_BY_REQUESTER is the reverse index
    private static final Map<UUID, Request> INCOMING = new HashMap<UUID, Request>();
    private static final Map<UUID, UUID> TARGET_BY_REQUESTER = new HashMap<UUID, UUID>();
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<UUID, Long>();

    private TpaManager() {}

    static synchronized CreateResult create(UUID requester, UUID target, boolean here, long now) {
        cleanup(now);
        // A player counts as busy when they are on either side of a live request, so each player
        // takes part in at most one request at a time. Because the busy checks come first, a busy
        // player is never shown cooldown time.
        if (outgoing(requester) != null || INCOMING.containsKey(requester)) {
            return new CreateResult(CreateState.REQUESTER_BUSY, 0L);
        }
        if (INCOMING.containsKey(target) || outgoing(target) != null) {
            return new CreateResult(CreateState.TARGET_BUSY, 0L);
        }

        Long last = LAST_REQUEST.get(requester);
        // Example: last at 10000 and now 12000 gives 5000 - 2000 = 3000 ms remaining. From now
        // 15000 on, the result is zero or negative and creation goes ahead.
        long remaining = last == null ? 0L : REQUEST_COOLDOWN_MS - (now - last.longValue());
        if (remaining > 0L) return new CreateResult(CreateState.COOLDOWN, remaining);

        Request request = new Request(requester, target, here, now);
        INCOMING.put(target, request);
        TARGET_BY_REQUESTER.put(requester, target);
        // The cooldown clock is set only on success, so refused attempts do not restart it;
        // entries stay until clearAll.
        LAST_REQUEST.put(requester, now);
        return new CreateResult(CreateState.SUCCESS, 0L);
    }

    static synchronized ConsumeResult takeIncoming(UUID target, long now) {
        return consume(INCOMING.get(target), now);
    }

    static synchronized ConsumeResult cancelOutgoing(UUID requester, long now) {
        return consume(outgoing(requester), now);
    }

    /**
     * Removes any request that id is part of, whether as target or as requester, and leaves its
     * cooldown entry in place.
     */
    static synchronized void cancelFor(UUID id) {
        Request incoming = INCOMING.get(id);
        if (incoming != null) remove(incoming);
        Request outgoing = outgoing(id);
        if (outgoing != null) remove(outgoing);
    }

    static synchronized void clearAll() {
        INCOMING.clear();
        TARGET_BY_REQUESTER.clear();
        LAST_REQUEST.clear();
    }

    private static ConsumeResult consume(Request request, long now) {
        if (request == null) return new ConsumeResult(ConsumeState.NONE, null);
        // An expired request is removed and returned as EXPIRED. Callers see this state only if no
        // create call has pruned the request since; after pruning they get NONE instead.
        if (expired(request, now)) {
            remove(request);
            return new ConsumeResult(ConsumeState.EXPIRED, request);
        }
        remove(request);
        return new ConsumeResult(ConsumeState.SUCCESS, request);
    }

    private static Request outgoing(UUID requester) {
        UUID target = TARGET_BY_REQUESTER.get(requester);
        return target == null ? null : INCOMING.get(target);
    }

    private static void cleanup(long now) {
        Iterator<Request> it = INCOMING.values().iterator();
        while (it.hasNext()) {
            Request request = it.next();
            if (expired(request, now)) {
                // Removal goes through the iterator so the values view can be changed while it is
                // being walked.
                it.remove();
                TARGET_BY_REQUESTER.remove(request.requester);
            }
        }
    }

    private static boolean expired(Request request, long now) {
        // The bound is inclusive, so a request made at 1000 counts as expired from now 31000 on.
        return now - request.created >= REQUEST_TIMEOUT_MS;
    }

    private static void remove(Request request) {
        INCOMING.remove(request.target);
        TARGET_BY_REQUESTER.remove(request.requester);
    }
}
