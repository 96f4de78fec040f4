/*
 * Tracks pending requests between player UUIDs, allowing at most one incoming request per target
 * and one outgoing request per requester. INCOMING, keyed by target, and TARGET_BY_REQUESTER,
 * keyed by requester, are always updated together, so a request can be found from either side.
 * Callers supply now, and every public method is synchronized on the class.
 */
package br.com.melmevik.landirect.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TpaManager {
    public static final long REQUEST_TIMEOUT_MS = 30_000L;
    public static final long REQUEST_COOLDOWN_MS = 5_000L;

    private static final Map<UUID, Request> INCOMING = new HashMap<>();
    private static final Map<UUID, UUID> TARGET_BY_REQUESTER = new HashMap<>();
    /**
     * Holds the time of each requester's last successful create. Consuming or expiring a request
     * does not clear it; only cancelFor and clearAll do.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();

    private TpaManager() {}

    public static synchronized CreateResult create(UUID requester, UUID target, boolean here, long now) {
        // Expired requests are dropped first so they do not count as busy in the checks below.
        cleanup(now);
        if (requester.equals(target)) return new CreateResult(CreateState.SELF, 0L);
        // A player with either an outgoing or an incoming request is busy, so someone with a
        // request waiting cannot send one.
        if (outgoing(requester) != null || INCOMING.containsKey(requester)) return new CreateResult(CreateState.REQUESTER_BUSY, 0L);
        if (INCOMING.containsKey(target) || outgoing(target) != null) return new CreateResult(CreateState.TARGET_BUSY, 0L);

        Long last = LAST_REQUEST.get(requester);
        // Example: last 1000 and now 3000 give 5000 - 2000 = 3000 ms left and a COOLDOWN result.
        // At now 6000 the value is 0, which is not positive, so creation goes on.
        long remaining = last == null ? 0L : REQUEST_COOLDOWN_MS - (now - last);
        if (remaining > 0L) return new CreateResult(CreateState.COOLDOWN, remaining);

        Request request = new Request(requester, target, here, now);
        INCOMING.put(target, request);
        TARGET_BY_REQUESTER.put(requester, target);
        // The cooldown starts only on success; rejected attempts do not reset it.
        LAST_REQUEST.put(requester, now);
        return new CreateResult(CreateState.SUCCESS, 0L);
    }

    public static synchronized ConsumeResult takeIncoming(UUID target, long now) {
        return consume(INCOMING.get(target), now);
    }

    public static synchronized ConsumeResult cancelOutgoing(UUID requester, long now) {
        // The request is found through the requester's stored target, then consumed the same way
        // as in takeIncoming.
        return consume(outgoing(requester), now);
    }

    /**
     * Clears the UUID in both roles and also clears its cooldown.
     */
    public static synchronized void cancelFor(UUID id) {
        Request incoming = INCOMING.get(id);
        if (incoming != null) remove(incoming);
        Request outgoing = outgoing(id);
        if (outgoing != null) remove(outgoing);
        LAST_REQUEST.remove(id);
    }

    public static synchronized void clearAll() {
        INCOMING.clear();
        TARGET_BY_REQUESTER.clear();
        LAST_REQUEST.clear();
    }

    /**
     * Runs the same sweep as cleanup but is public and returns the removed requests so the caller
     * can act on them.
     */
    public static synchronized List<Request> expireDue(long now) {
        List<Request> expired = new ArrayList<>();
        Iterator<Request> it = INCOMING.values().iterator();
        while (it.hasNext()) {
            Request request = it.next();
            if (expired(request, now)) {
                expired.add(request);
                it.remove();
                TARGET_BY_REQUESTER.remove(request.requester);
            }
        }
        return expired;
    }

    private static ConsumeResult consume(Request request, long now) {
        if (request == null) return new ConsumeResult(ConsumeState.NONE, null);
        // An expired request is still removed and is returned with EXPIRED, so the caller can
        // report whose request it was.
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
                it.remove();
                TARGET_BY_REQUESTER.remove(request.requester);
            }
        }
    }

    private static boolean expired(Request request, long now) {
        // The boundary counts as expired: created at 0 with now at 30000 gives 30000 >= 30000.
        return now - request.created >= REQUEST_TIMEOUT_MS;
    }

    private static void remove(Request request) {
        INCOMING.remove(request.target);
        TARGET_BY_REQUESTER.remove(request.requester);
    }

    public enum CreateState { SUCCESS, SELF, REQUESTER_BUSY, TARGET_BUSY, COOLDOWN }
    public enum ConsumeState { SUCCESS, NONE, EXPIRED }

    public static final class Request {
        public final UUID requester;
        public final UUID target;
        public final boolean here;
        public final long created;
        Request(UUID requester, UUID target, boolean here, long created) {
            this.requester = requester;
            this.target = target;
            this.here = here;
            this.created = created;
        }
    }

    public static final class CreateResult {
        public final CreateState state;
        public final long cooldownRemainingMs;
        CreateResult(CreateState state, long remaining) { this.state = state; cooldownRemainingMs = remaining; }
    }

    public static final class ConsumeResult {
        public final ConsumeState state;
        public final Request request;
        ConsumeResult(ConsumeState state, Request request) { this.state = state; this.request = request; }
    }
}
