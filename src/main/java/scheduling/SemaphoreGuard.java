package scheduling;

import java.util.concurrent.Semaphore;

/** A permit the caller acquires before a job and the job gives back. */
public class SemaphoreGuard {
    /**
     * The caller acquires a permit before dispatch and the job releases it, so permits return to
     * the start count.
     */
    public final Semaphore semaphore;

    public SemaphoreGuard(int permits) {
        this.semaphore = new Semaphore(permits);
    }
}
