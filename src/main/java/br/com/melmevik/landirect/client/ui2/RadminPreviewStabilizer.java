/*
 * Keeps the Radmin status shown in the preview from flickering. A DETECTED report, the first
 * report, or a report in the same state as the visible one is adopted at once. Any other state
 * change must arrive in three consecutive reports before it replaces the visible status.
 */
package br.com.melmevik.landirect.client.ui2;

import br.com.melmevik.landirect.network.RadminNetworkService;

/**
 * Troca o status visível de imediato para DETECTED, mas só troca para outro
 * estado após algumas confirmações seguidas.
 */
public final class RadminPreviewStabilizer {

    private static final int LOSS_CONFIRMATIONS = 3;

    private RadminNetworkService.Status visible;
    private RadminNetworkService.State pending;
    private int pendingCount;

    public void reset() {
        visible = null;
        clearPending();
    }

    public RadminNetworkService.Status accept(RadminNetworkService.Status latest) {
        if (latest == null) {
            // A null report keeps the status already shown.
            return visible;
        }
        if (visible == null || latest.state == RadminNetworkService.State.DETECTED) {
            visible = latest;
            clearPending();
            return visible;
        }
        if (latest.state == visible.state) {
            visible = latest;
            clearPending();
            return visible;
        }
        // A different state restarts the count. For example, with DETECTED visible, the reports X,
        // X, X switch the display on the third one, while X, Y, X never reach three.
        if (pending != latest.state) {
            pending = latest.state;
            pendingCount = 1;
        } else {
            pendingCount++;
        }
        if (pendingCount >= LOSS_CONFIRMATIONS) {
            visible = latest;
            clearPending();
        }
        return visible;
    }

    private void clearPending() {
        pending = null;
        pendingCount = 0;
    }
}
