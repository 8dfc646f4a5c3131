package scheduling;

/** A task that remembers when it last started. */
public class TimedTask {
    /**
     * Milliseconds since the epoch. Kind 26 sets it before the wrapped runnable runs.
     */
    public long lastRunTime;
}
