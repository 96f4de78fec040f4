// Stand-in for brigadier's StringReader: a cursor over the typed command.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            skip();
        }
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    /**
     * Only double quotes and no backslash escapes; brigadier also accepts single quotes and
     * escapes.
     */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') {
            return readUnquotedString();
        }
        skip();
        int start = cursor;
        while (canRead() && peek() != '"') {
            skip();
        }
        if (!canRead()) {
            throw CommandSyntaxException.of("Unclosed quoted string");
        }
        String value = string.substring(start, cursor);
        skip();
        return value;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Dots are not read here; brigadier's reader takes them, failing "1.5" as an invalid
        // integer.
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) {
            skip();
        }
        String number = string.substring(start, cursor);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw CommandSyntaxException.of(number.isEmpty() ? "Expected integer" : "Invalid integer '" + number + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readUnquotedString();
        if (value.equals("true") || value.equals("false")) {
            return Boolean.parseBoolean(value);
        }
        cursor = start;
        throw CommandSyntaxException.of(value.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + value + "'");
    }
}
