/*
 * Tests the in-memory TPA request book directly. create records a request between a requester and
 * a target at a given time, takeIncoming and cancelOutgoing end it from either side, cancelFor
 * drops the request a player sent, and expireDue sweeps out requests that are past their time. The
 * manager's state is static, so clearAll runs before each test, and every timed call takes the
 * current time in milliseconds from the caller.
 */
package br.com.melmevik.landirect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melmevik.landirect.command.TpaRequestManager.ConsumeState;
import br.com.melmevik.landirect.command.TpaRequestManager.CreateState;
import br.com.melmevik.landirect.command.TpaRequestManager.RequestMode;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TpaRequestManagerTest {
    /** Wall-clock times, as the commands pass them. */
    private static final long T = 1_700_000_000_000L;

    private final UUID bob = UUID.randomUUID();
    private final UUID ann = UUID.randomUUID();
    private final UUID cid = UUID.randomUUID();

    @BeforeEach
    void clear() {
        TpaRequestManager.clearAll();
    }

    @Test
    void eachPlayerTakesPartInOneRequestAtATime() {
        // Once bob asks ann, both are taken: either of them as a new requester gets
        // REQUESTER_BUSY, and either as a target gets TARGET_BUSY.
        assertEquals(CreateState.SUCCESS, TpaRequestManager.create(bob, ann, RequestMode.TO_TARGET, T + 10_000).state());

        assertEquals(CreateState.REQUESTER_BUSY, TpaRequestManager.create(bob, cid, RequestMode.TO_TARGET, T + 20_000).state());
        assertEquals(CreateState.REQUESTER_BUSY, TpaRequestManager.create(ann, cid, RequestMode.TO_TARGET, T + 20_000).state());
        assertEquals(CreateState.TARGET_BUSY, TpaRequestManager.create(cid, ann, RequestMode.TO_TARGET, T + 20_000).state());
        assertEquals(CreateState.TARGET_BUSY, TpaRequestManager.create(cid, bob, RequestMode.TO_TARGET, T + 20_000).state());
    }

    @Test
    void cooldownCountsFromTheLastRequestEvenAfterItEnded() {
        TpaRequestManager.create(bob, ann, RequestMode.TO_TARGET, T + 10_000);
        TpaRequestManager.cancelOutgoing(bob, T + 11_000);

        // The cooldown runs 5 seconds from creation at T + 10 000 even though the request was
        // cancelled at T + 11 000: at T + 12 000, 3 000 ms remain, and by T + 15 000 it has ended.
        TpaRequestManager.CreateResult early = TpaRequestManager.create(bob, cid, RequestMode.TO_TARGET, T + 12_000);
        assertEquals(CreateState.COOLDOWN, early.state());
        assertEquals(3_000, early.cooldownRemainingMillis());
        assertEquals(CreateState.SUCCESS, TpaRequestManager.create(bob, cid, RequestMode.TO_TARGET, T + 15_000).state());
    }

    @Test
    void aRequestExpiresAtThirtySecondsAndThenNoLongerCountsAsBusy() {
        TpaRequestManager.create(bob, ann, RequestMode.TARGET_TO_REQUESTER, T + 10_000);

        assertTrue(TpaRequestManager.incoming(ann, T + 39_999).isPresent());
        // Created at T + 10 000, the request is live at T + 39 999 and expired at exactly T + 40
        // 000. The first take reports EXPIRED and removes the request, so the next take reports
        // NONE and ann can be targeted again.
        assertEquals(ConsumeState.EXPIRED, TpaRequestManager.takeIncoming(ann, T + 40_000).state());
        assertEquals(ConsumeState.NONE, TpaRequestManager.takeIncoming(ann, T + 40_001).state());
        assertEquals(CreateState.SUCCESS, TpaRequestManager.create(cid, ann, RequestMode.TO_TARGET, T + 40_002).state());
    }

    @Test
    void acceptCancelAndLeavingEachEndTheRequest() {
        TpaRequestManager.create(bob, ann, RequestMode.TARGET_TO_REQUESTER, T);
        TpaRequestManager.ConsumeResult accepted = TpaRequestManager.takeIncoming(ann, T + 1_000);
        assertEquals(ConsumeState.SUCCESS, accepted.state());
        assertEquals(RequestMode.TARGET_TO_REQUESTER, accepted.request().mode());
        // After ann accepts, bob's outgoing request is gone as well.
        assertEquals(ConsumeState.NONE, TpaRequestManager.cancelOutgoing(bob, T + 1_000).state());

        TpaRequestManager.create(cid, ann, RequestMode.TO_TARGET, T + 2_000);
        // cancelFor takes no time argument and clears the request cid sent, so ann has nothing
        // incoming.
        TpaRequestManager.cancelFor(cid);
        assertEquals(ConsumeState.NONE, TpaRequestManager.takeIncoming(ann, T + 3_000).state());
    }

    @Test
    void expireDueHandsBackOnlyTheExpiredRequests() {
        TpaRequestManager.create(bob, ann, RequestMode.TO_TARGET, T);
        TpaRequestManager.create(cid, UUID.randomUUID(), RequestMode.TO_TARGET, T + 20_000);

        // At T + 30 000 only the request made at T has reached 30 seconds; the one made at T + 20
        // 000 stays and can still be cancelled.
        List<TpaRequestManager.Request> expired = TpaRequestManager.expireDue(T + 30_000);

        assertEquals(List.of(bob), expired.stream().map(TpaRequestManager.Request::requesterId).toList());
        assertEquals(ConsumeState.NONE, TpaRequestManager.cancelOutgoing(bob, T + 30_000).state());
        assertEquals(ConsumeState.SUCCESS, TpaRequestManager.cancelOutgoing(cid, T + 30_000).state());
    }
}
