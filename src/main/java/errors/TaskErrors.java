/*
 * Forwards failures to a completion handle and checks that callers are on the Android main thread.
 */
package errors;

import android.os.Looper;

import app.firestore.tasks.CompletionHandle;

import java.util.concurrent.ExecutionException;

/** Reports failures to handles and checks the calling thread. */
public final class TaskErrors {
    public static void sendError(CompletionHandle handle, Exception exception) {
        // Unwraps ExecutionException so the handle sees the original cause.
        handle.error(exception instanceof ExecutionException ? exception.getCause() : exception);
    }

    public static void checkMainThread() {
        // A thread without a looper gets null here and fails too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
