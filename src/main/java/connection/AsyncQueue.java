/*
 * Runs submitted callables one at a time, in submission order, on one daemon thread, and returns a
 * task to wait on.
 */
package connection;

import app.firestore.tasks.DispatchRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.Task;
import tasks.TaskSource;

/** Runs a client's operations in order on one daemon worker thread. */
public final class AsyncQueue {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncQueue");
        // As a daemon, the worker never keeps the JVM alive on exit.
        thread.setDaemon(true);
        return thread;
    });

    public Task enqueue(Callable<?> callable) {
        TaskSource source = new TaskSource();
        // Kind 24 completes the source's task with the callable's value or fails it.
        worker.submit(new DispatchRunnable(callable, 24, source));
        return source.task;
    }
}
