/*
 * Blocks until the task finishes; a failure surfaces as ExecutionException wrapping its cause.
 */
package core;

import java.util.concurrent.ExecutionException;

import tasks.Task;

/** Waits for tasks. */
public final class TaskUtils {
    public static Object await(Task task) throws ExecutionException, InterruptedException {
        return task.get();
    }
}
