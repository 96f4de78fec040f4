/*
 * Checks the two text helpers behind input fields: find locates an occurrence of a string that
 * touches the cursor, and visible picks the slice of text that fits a width while keeping the
 * cursor in view.
 */
package br.com.melmevik.landirect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class InputSelectionCoreTest {
    @Test
    void theSelectionTouchingTheCursorIsFoundPreferringTheOneBeforeIt() {
        // In "abab" with the cursor at 2, "ab" both ends there (0..2) and starts there (2..4); the
        // one ending at the cursor wins.
        InputSelectionCore.Range before = InputSelectionCore.find("abab", 2, "ab");
        assertEquals(0, before.start);
        assertEquals(2, before.end);
        InputSelectionCore.Range after = InputSelectionCore.find("xab", 1, "ab");
        assertEquals(1, after.start);
        assertEquals(3, after.end);
        assertEquals(1, after.anchor);
        assertNull(InputSelectionCore.find("abc", 1, "c"));
        assertNull(InputSelectionCore.find("abc", 4, "c"));
        assertNull(InputSelectionCore.find("abc", 1, ""));
    }

    @Test
    void theVisibleSliceFollowsTheCursorWithinTheWidth() {
        InputSelectionCore.Visible start = InputSelectionCore.visible("abcdefgh", 0, 3, String::length);
        assertEquals("abc", start.text);
        InputSelectionCore.Visible end = InputSelectionCore.visible("abcdefgh", 8, 3, String::length);
        assertEquals("fgh", end.text);
        assertEquals(5, end.start);
        // A cursor far past the end, 99 in an 8-character text, comes back as 8.
        assertEquals(8, InputSelectionCore.visible("abcdefgh", 99, 3, String::length).cursor);
    }
}
