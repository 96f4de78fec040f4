package br.com.melmevik.landirect.uuidfixer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UuidFixerCoreTest {
    @Test
    void namesHaveOneToSixteenLettersDigitsOrUnderscores() {
        assertDoesNotThrow(() -> UuidFixerCore.validateName("a"));
        assertDoesNotThrow(() -> UuidFixerCore.validateName("Player_123456789"));
        for (String bad : new String[] {null, "", "Player_1234567890", "a-b", "Bob Ann", "Jos\u00e9"}) {
            assertThrows(IllegalArgumentException.class, () -> UuidFixerCore.validateName(bad), String.valueOf(bad));
        }
    }
}
