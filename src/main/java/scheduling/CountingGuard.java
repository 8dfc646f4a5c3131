package scheduling;

/** A guard that counts the jobs running under it. */
public class CountingGuard extends SemaphoreGuard {
    /**
     * Kind 25 runs under this guard, and kind 27 under a plain SemaphoreGuard.
     */
    public CountingGuard(int permits) {
        super(permits);
    }
}
