/*
 * Throws IllegalStateException when a state check fails, and writes error-level log lines.
 */
package util;

import android.util.Log;

/** State checks and error logging. */
public final class Preconditions {
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Logs at error level under the given tag.
     */
    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
