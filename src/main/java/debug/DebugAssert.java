/*
 * Throws AssertionError with the message when an internal condition is false.
 */
package debug;

/** Assertions on internal state. */
public final class DebugAssert {
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
