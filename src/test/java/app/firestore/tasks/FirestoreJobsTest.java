/*
 * Calls DispatchRunnable's app and Firestore kinds directly, with a recording handle or a
 * TaskSource as the third argument, then checks registry, client and remote-store state. Each test
 * registers its own app name in the shared static registries.
 */
package app.firestore.tasks;

import static org.junit.Assert.*;

import app.ServiceInstance;
import com.google.firebase.firestore.FirebaseFirestore;
import connection.RemoteClient;
import firestore.FirestoreHandle;
import firestore.FirestoreRegistry;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import logging.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import remote.RemoteStore;
import scheduling.CountingGuard;
import scheduling.SemaphoreGuard;
import scheduling.TimedTask;
import tasks.TaskSource;

@RunWith(RobolectricTestRunner.class)
public class FirestoreJobsTest {
    private static Recorder run(int kind, Object arg) {
        Recorder handle = new Recorder();
        // A new Recorder per call, so calls and error reflect only this run.
        new DispatchRunnable(arg, kind, handle).run();
        return handle;
    }

    private static void succeeds(int kind, Object arg) {
        Recorder handle = run(kind, arg);
        // One call and no error means the kind reported success.
        assertEquals(1, handle.calls);
        assertNull(handle.error);
    }

    private static FirestoreHandle app(String name) {
        // Registers the app so FirestoreRegistry can create an instance for it.
        ServiceInstance.initialize(name);
        return new FirestoreHandle(name);
    }

    private static TaskSource runSource(Object arg, int kind) {
        TaskSource source = new TaskSource();
        new DispatchRunnable(arg, kind, source).run();
        return source;
    }

    @Test
    public void deletesTheNamedAppAndFailsForAnUnknownOne() {
        ServiceInstance.initialize("deleted");
        // Kind 0 deletes the named app and completes the task normally.
        assertFalse(runSource("deleted", 0).task.isCompletedExceptionally());
        assertThrows(IllegalStateException.class, () -> ServiceInstance.getInstance("deleted"));
        // Deleting the same name again fails the task rather than throwing from run.
        assertTrue(runSource("deleted", 0).task.isCompletedExceptionally());
    }

    @Test
    public void reportsAnUnknownAppToTheHandle() {
        // Each of these kinds reports IllegalStateException to the handle for an unregistered app.
        for (int kind : new int[] {1, 2, 5, 6, 7}) {
            assertTrue("kind " + kind, run(kind, new FirestoreHandle("missing")).error instanceof IllegalStateException);
        }
    }

    @Test
    public void turnsTheNetworkOnThenOff() {
        FirestoreHandle handle = app("network");
        // Kind 2 sets the network flag and starts both streams.
        succeeds(2, handle);
        RemoteStore store = FirestoreRegistry.getFirestore(handle).clientCore.client.remoteStore;
        assertTrue(store.networkEnabled && store.writeStream.isStarted() && store.watchStream.isStarted());
        // Kind 5 clears the flag, stops both streams and sets the online state to 3.
        succeeds(5, handle);
        assertFalse(store.networkEnabled || store.writeStream.isStarted() || store.watchStream.isStarted());
        assertEquals(3, store.onlineStateTracker.state);
    }

    @Test
    public void clearsPersistenceOnlyWhileTheClientIsNotRunning() {
        FirestoreHandle handle = app("persistence");
        succeeds(1, handle);
        succeeds(6, handle);
        // Once kind 6 has run, kind 1 reports IllegalStateException.
        assertTrue(run(1, handle).error instanceof IllegalStateException);
    }

    @Test
    public void setsTheLogLevel() {
        // Kind 3 with true sets level 1; with false, level 2.
        succeeds(3, true);
        assertTrue(Logger.isDebugEnabled());
        succeeds(3, false);
        assertEquals(2, Logger.level);
        // A null argument reaches the handle as NullPointerException.
        assertTrue(run(3, null).error instanceof NullPointerException);
    }

    @Test
    public void terminatesAndUnregistersOneInstance() {
        FirestoreHandle handle = app("terminated");
        // Kind 6 makes sure clientCore.client is set before it is read below.
        succeeds(6, handle);
        FirebaseFirestore firestore = FirestoreRegistry.getFirestore(handle);
        // Kind 7 terminates the client and removes the instance from the registry.
        succeeds(7, handle);
        assertTrue(firestore.clientCore.client.terminated);
        assertFalse(FirestoreRegistry.instances.containsKey(firestore));
    }

    @Test
    public void terminatesEveryInstanceThenResets() {
        // "first" gets an instance without a client; "second" gets one with a client via kind 6.
        FirestoreRegistry.getFirestore(app("first"));
        FirestoreHandle second = app("second");
        succeeds(6, second);
        RemoteClient client = FirestoreRegistry.getFirestore(second).clientCore.client;
        // Kind 4 terminates existing clients and empties the registry, completing the task
        // normally.
        assertFalse(runSource(new FirestoreRegistry(), 4).task.isCompletedExceptionally());
        assertTrue(FirestoreRegistry.instances.isEmpty() && client.terminated);
    }

    @Test
    public void runsACallableIntoItsTask() throws Exception {
        // Kind 24 completes the task with the callable's value.
        assertEquals("done", runSource((Callable<Object>) () -> "done", 24).task.get());

        TaskSource failing = new TaskSource();
        Exception cause = new Exception("failed");
        DispatchRunnable job = new DispatchRunnable((Callable<Object>) () -> { throw cause; }, 24, failing);
        // A throwing callable fails the task with the cause and also rethrows it from run wrapped
        // in RuntimeException.
        assertSame(cause, assertThrows(RuntimeException.class, job::run).getCause());
        assertSame(cause, assertThrows(ExecutionException.class, failing.task::get).getCause());
    }

    @Test
    public void runsUnderAGuardAndReleasesIt() {
        for (SemaphoreGuard guard : new SemaphoreGuard[] {new CountingGuard(1), new SemaphoreGuard(1)}) {
            // Takes the only permit, as a caller does before handing off the job.
            guard.semaphore.acquireUninterruptibly();
            boolean[] ran = {false};
            // Kind 25 for a CountingGuard, 27 for a plain guard: both run the runnable and give
            // the permit back.
            new DispatchRunnable(guard, guard instanceof CountingGuard ? 25 : 27, (Runnable) () -> ran[0] = true).run();
            assertTrue(ran[0] && guard.semaphore.availablePermits() == 1);
        }
    }

    @Test
    public void stampsATimedTaskBeforeItRuns() {
        TimedTask timed = new TimedTask();
        long before = System.currentTimeMillis();
        long[] seen = {0};
        // Kind 26 stamps lastRunTime before the runnable runs, so the runnable sees a time at or
        // after before.
        new DispatchRunnable(timed, 26, (Runnable) () -> seen[0] = timed.lastRunTime).run();
        assertTrue(seen[0] >= before);
    }
}
