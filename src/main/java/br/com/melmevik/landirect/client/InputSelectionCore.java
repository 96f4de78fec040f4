/*
 * Helpers for text fields that work on plain strings and character indices. find checks whether a
 * needle sits right before or right after the cursor and returns it as a selection range,
 * preferring the match before the cursor. visible picks the slice of text that fits a maximum
 * width, measured by the caller's width function, while keeping the cursor inside that slice.
 */
package br.com.melmevik.landirect.client;

import java.util.function.ToIntFunction;

/** Edição de seleção compartilhada pelos campos da interface. */
public final class InputSelectionCore {
    private InputSelectionCore() { }

    /**
     * Ordered selection bounds: start is never greater than end, and anchor keeps the second
     * constructor argument as given.
     */
    public static final class Range {
        public final int start;
        public final int end;
        public final int anchor;

        private Range(int cursor, int anchor) {
            this.start = Math.min(cursor, anchor);
            this.end = Math.max(cursor, anchor);
            this.anchor = anchor;
        }
    }

    /**
     * Returns null on null or empty input, on a cursor outside 0..length, and when the needle is
     * on neither side. Example: text "ab::cd", cursor 4, needle "::" matches before the cursor,
     * giving start 2, end 4, anchor 2.
     */
    public static Range find(String text, int cursor, String needle) {
        if (text == null || needle == null || needle.isEmpty()
                || cursor < 0 || cursor > text.length()) return null;
        int length = needle.length();
        boolean beforeCursor = cursor >= length
                && text.regionMatches(cursor - length, needle, 0, length);
        boolean afterCursor = cursor + length <= text.length()
                && text.regionMatches(cursor, needle, 0, length);
        if (beforeCursor) return new Range(cursor, cursor - length);
        if (afterCursor) return new Range(cursor + length, cursor);
        return null;
    }

    /** Intervalo visível preservando o cursor dentro da janela. */
    public static final class Visible {
        public final int start;
        public final int end;
        public final int cursor;
        public final String text;

        public Visible(final String value, final int start, final int end, final int cursor) {
            this.start = start;
            this.end = end;
            this.cursor = cursor;
            this.text = value.substring(start, end);
        }
    }

    /** Mantém o cursor visível dentro da largura máxima medida pela função informada. */
    public static Visible visible(final String text, final int cursor, final int maxWidth,
                                  final ToIntFunction<String> width) {
        if (text == null || width == null) throw new IllegalArgumentException();
        int safeCursor = Math.max(0, Math.min(cursor, text.length()));
        int limit = Math.max(1, maxWidth);
        int start = 0;
        while (start < safeCursor && width.applyAsInt(text.substring(start, safeCursor)) > limit) start++;
        int end = start;
        while (end < text.length() && width.applyAsInt(text.substring(start, end + 1)) <= limit) end++;
        return new Visible(text, start, end, safeCursor);
    }
}
