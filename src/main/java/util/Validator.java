/*
 * Fail-fast guards: checkNotNull rejects null only, while checkNotNullOrEmpty also rejects a
 * zero-length string, though blanks pass.
 */
package util;

/**
 * Argument checks of the ad-verification layer: each throws IllegalArgumentException with the given message.
 */
public final class Validator {

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNullOrEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
