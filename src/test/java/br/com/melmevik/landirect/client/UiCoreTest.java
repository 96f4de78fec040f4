/*
 * Checks the layout arithmetic of the LAN Direct window: its scale for a given window size and GUI
 * scale, the side cards beside it, popup placement, text centring, and when the VPN state is
 * refreshed.
 */
package br.com.melmevik.landirect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UiCoreTest {
    @Test
    void theWindowScaleAllowsThreePixelsPerUnitAndFitsTheSideCards() {
        assertEquals(1.5f, UiCore.scaleForGuiWithSideCards(960, 540, 2.0), 1e-6);
        assertEquals(1.0f, UiCore.scaleForGuiWithSideCards(640, 360, 3.0), 1e-6);
        // A 640x480 GUI at scale 2 is 1280 pixels wide, so the expected value is (1280 - 32) / 512
        // / 2 = 1.21875.
        assertEquals((1280 - 32) / 512.0 / 2, UiCore.scaleForGuiWithSideCards(640, 480, 2.0), 1e-6);
        // A tiny 40x40 window is held at 0.10.
        assertEquals(0.10f, UiCore.scaleForGuiWithSideCards(40, 40, 1.0), 1e-6);
        // A NaN GUI scale falls back to the smaller of the plain scale and the side-card fit with
        // an 8-unit margin.
        assertEquals(Math.min(UiCore.scale(1000, 600), (1000 - 8f) / 512f), UiCore.scaleForGuiWithSideCards(1000, 600, Double.NaN), 1e-6);
    }

    @Test
    void sideCardsUseTheFreeStripWithinTheirLimits() {
        UiCore.Viewport wide = UiCore.Viewport.of(640, 360, 1.0f);
        // At scale 1 on a 640-wide GUI the cards are 112 wide; the left one sits 8 units left of
        // the window at x = -120, and the right one 8 units past its 384-unit width at x = 392.
        assertEquals(112, UiCore.sideCardWidth(wide, true));
        assertEquals(new UiCore.Rect(-120, 10, 112, 30), UiCore.sideCardRect(wide, true, 10, 30));
        assertEquals(new UiCore.Rect(392, 10, 112, 30), UiCore.sideCardRect(wide, false, 10, 30));
        assertEquals(56, UiCore.sideCardWidth(UiCore.Viewport.of(400, 360, 1.0f), false));
    }

    @Test
    void aPopupOpensBelowItsAnchorUnlessItWouldReachTheButtons() {
        // Popups open just below their anchor, but an anchor at y 220 would push a 48-high popup
        // toward the buttons, so that popup opens above it and ends at 219.
        assertEquals(new UiCore.Rect(14, 128, 170, 62), UiCore.popup(UiCore.GAME_MODE, 4));
        assertEquals(new UiCore.Rect(14, 201, 214, 48), UiCore.popup(UiCore.ONLINE, 3));
        assertEquals(new UiCore.Rect(14, 171, 214, 48), UiCore.popup(new UiCore.Rect(14, 220, 214, 20), 3));
    }

    @Test
    void radminIsPolledWhenDueOrNeverPolled() {
        // The refresh is due at 3000 against 1500/1500 but not one millisecond earlier; with a
        // zero third argument the result is false.
        assertTrue(UiCore.shouldRefreshRadmin(5_000, 0, 1_500));
        assertTrue(UiCore.shouldRefreshRadmin(3_000, 1_500, 1_500));
        assertFalse(UiCore.shouldRefreshRadmin(2_999, 1_500, 1_500));
        assertFalse(UiCore.shouldRefreshRadmin(5_000, 0, 0));
    }

    @Test
    void textIsCentredInFieldsAndToggles() {
        assertEquals(94, UiCore.inputTextY(UiCore.PORT, 9));
        assertEquals(184, UiCore.toggleTextY(UiCore.WHITELIST));
    }
}
