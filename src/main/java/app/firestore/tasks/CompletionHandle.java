package app.firestore.tasks;

/** Handed in by the caller: hears how a job ended. */
public interface CompletionHandle {
    void success(Object result);

    /**
     * TaskErrors.sendError passes the cause of an ExecutionException here, not the wrapper.
     */
    void error(Throwable error);
}
