/*
 * Counts surfaces process-wide, raising the total on each construction. Per-surface state sits
 * behind its own lock and a termination future that callers wait on.
 */
package surface;

import android.util.Log;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

/** A surface whose termination is awaited; counts all surfaces and those in use. */
public class DeferrableSurface {
    /**
     * Static, so counts span every surface ever built.
     */
    public static final AtomicInteger totalCount = new AtomicInteger();
    public static final AtomicInteger usedCount = new AtomicInteger();

    public final Object lock = new Object();
    public boolean closed;
    public int useCount;
    /**
     * Tests expect normal completion to lower totalCount, and failure to log and throw.
     */
    public final CompletableFuture<Void> terminationFuture = new CompletableFuture<>();

    public DeferrableSurface() {
        totalCount.incrementAndGet();
    }

    public void logCounts(String message, int total, int used) {
        // Debug log: the message, both counts, then this surface's toString.
        Log.d("DeferrableSurface", message + " [total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + ")");
    }
}
