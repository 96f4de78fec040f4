/*
 * Checks LanDirectText.localized, which turns a locale, a key and arguments into a Component: how
 * placeholders are filled, how Component arguments are used and which locales get Portuguese.
 */
package br.com.melmevik.landirect.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;

class LanDirectTextTest {
    /**
     * Trace: %2$s takes b, the first %s takes a, %% becomes %, %3$s has no third argument and
     * stays, the next %s takes b and the last finds none and stays.
     */
    @Test
    void formatFillsPlainAndPositionalArgumentsAndKeepsWhatItCannotFill() {
        // A key with no translation is its own template.
        assertEquals("b then a, 100% and %3$s b %s",
                LanDirectText.localized("en_us", "%2$s then %s, 100%% and %3$s %s %s", "a", "b").getString());
    }

    @Test
    void componentArgumentsKeepTheirTextAndAreCopied() {
        Component name = Component.literal("Bob");

        assertEquals("Bob", LanDirectText.localized("en_us", "%s", name).getString());
        assertEquals(0, name.getSiblings().size());
    }

    @Test
    void portugueseForPtBrAndEnglishForEveryOtherLocale() {
        String key = "landirect.command.tpa.expired_requester";

        assertEquals("Seu pedido de TPA expirou.", LanDirectText.localized("PT_BR", key).getString());
        assertEquals("Your TPA request expired.", LanDirectText.localized("fr_fr", key).getString());
        assertEquals("Your TPA request expired.", LanDirectText.localized(null, key).getString());
        assertEquals("landirect.no.such.key", LanDirectText.localized("pt_br", "landirect.no.such.key").getString());
    }
}
