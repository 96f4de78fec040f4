/*
 * Pure text-field rules with no game classes. find decides whether a pasted string sits right
 * before or right after the cursor and returns it as a selection range. visible computes the
 * horizontal window of text that fits a field of a given pixel width, scrolling so the cursor
 * stays inside. Callers supply the pixel measure as a function.
 */
package br.com.melmevik.landirect.client.ui2;

import java.util.function.ToIntFunction;

/** Regras puras de seleção/colagem dos campos de texto. */
public final class InputSelectionCore {

    private InputSelectionCore() {
    }

    public static final class Range {

        public final int start;
        public final int end;
        public final int anchor;

        /**
         * start and end are ordered, while anchor keeps the fixed end of the selection.
         */
        private Range(int cursor, int anchor) {
            this.start = Math.min(cursor, anchor);
            this.end = Math.max(cursor, anchor);
            this.anchor = anchor;
        }
    }

    /** Detecta uma cópia inserida imediatamente antes ou depois do cursor. */
    public static Range find(String current, int cursor, String pasted) {
        // Null or empty input, or a cursor outside the text, yields null, meaning no selection.
        if (current == null || pasted == null || pasted.isEmpty()) {
            return null;
        }
        if (cursor < 0 || cursor > current.length()) {
            return null;
        }
        int length = pasted.length();
        boolean before = cursor >= length
                && current.regionMatches(cursor - length, pasted, 0, length);
        boolean after = cursor + length <= current.length()
                && current.regionMatches(cursor, pasted, 0, length);
        // When both sides match, the text before the cursor wins. With current "abab", cursor 2
        // and pasted "ab", the result is start 0, end 2, anchor 0.
        if (before) {
            return new Range(cursor, cursor - length);
        }
        if (after) {
            return new Range(cursor, cursor + length);
        }
        return null;
    }

    public static final class Visible {
        public final int start;
        public final int end;
        public final int cursor;
        public final String text;

        public Visible(String current, int start, int end, int cursor) {
            this.start = start;
            this.end = end;
            this.cursor = cursor;
            this.text = current.substring(start, end);
        }
    }

    /**
     * Mantém o trecho que cabe no campo, com o cursor sempre visível.
     * {@code width} mede a largura do texto em pixels; a busca é linear.
     */
    public static Visible visible(String current, int cursor, int fieldWidth,
                                  ToIntFunction<String> width) {
        if (current == null || width == null) {
            throw new IllegalArgumentException();
        }
        int safeCursor = Math.max(0, Math.min(cursor, current.length()));
        // A field width of zero or less is treated as 1 pixel.
        int available = Math.max(1, fieldWidth);
        int start = 0;
        // Drops leading characters until the text from start to the cursor fits. The cursor is
        // clamped first, so an out-of-range cursor cannot break substring.
        while (start < safeCursor
                && width.applyAsInt(current.substring(start, safeCursor)) > available) {
            start++;
        }
        int end = start;
        // Then extends to the right while the text still fits, giving the exclusive end.
        while (end < current.length()
                && width.applyAsInt(current.substring(start, end + 1)) <= available) {
            end++;
        }
        return new Visible(current, start, end, safeCursor);
    }
}
