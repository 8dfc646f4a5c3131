/*
 * Filters log calls against a global level, writing level 1 as debug and anything higher as a
 * warning.
 */
package logging;

import android.util.Log;

/** Logs at or above the chosen level: 1 debug, 2 warnings. */
public final class Logger {
    public static int level = 2;

    public static boolean isDebugEnabled() {
        return level == 1;
    }

    public static void log(int level, String tag, String format, Object... args) {
        // With the default level 2, a level-1 call returns before formatting.
        if (level < Logger.level) {
            return;
        }
        String message = String.format(format, args);
        if (level == 1) {
            Log.d(tag, message);
        } else {
            // Any passing level other than 1, including 3 or more, logs as a warning.
            Log.w(tag, message);
        }
    }
}
