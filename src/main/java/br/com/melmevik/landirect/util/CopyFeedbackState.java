/*
 * Remembers a single address in a volatile field so that every thread sees the latest write.
 * matches compares a candidate against it and gives false for null input or when nothing has been
 * set.
 */
package br.com.melmevik.landirect.util;

public final class CopyFeedbackState {
    private static volatile String currentAddress;

    private CopyFeedbackState() {}

    public static void setCurrentAddress(String address) {
        currentAddress = address;
    }

    public static boolean matches(String value) {
        return value != null && value.equals(currentAddress);
    }
}
