/*
 * Runs DispatchRunnable jobs of kinds 12 to 16 under Robolectric and checks what they leave
 * behind. Header and close-status logs are read back from ShadowLog, callback and receiver removal
 * from the shadow Android services, and stream restarts from the fields of a RemoteStore. Each job
 * is built from a context, an integer kind and a task object, then executed on the test thread by
 * calling run directly. Tests that lower Logger.level rely on resetLevel to set it back to 2
 * afterwards.
 */
package app.firestore.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.util.Log;
import java.util.List;
import logging.Logger;
import metadata.HeaderList;
import metadata.StreamStatus;
import network.ConnectivityContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import remote.*;

@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {
    /**
     * Logger.level is static, so a test that lowers it to 1 would otherwise leave that level in
     * place for the next test.
     */
    @After
    public void resetLevel() {
        Logger.level = 2;
    }

    /**
     * Clears earlier entries first, then returns only lines tagged with the stream's simple class
     * name, such as WriteStream.
     */
    private static List<LogItem> run(int kind, Stream stream, Object task) {
        ShadowLog.clear();
        new DispatchRunnable(new StreamContext(stream), kind, task).run();
        return ShadowLog.getLogsForTag(stream.getClass().getSimpleName());
    }

    @Test
    public void logsOnlyAllowedHeadersAtDebug() {
        HeaderList headers = new HeaderList();
        headers.put("Content-Type", "text/plain");
        headers.put("authorization", "secret");
        // At level 2 the kind 12 job logs nothing; the header line only appears once the level is
        // lowered to 1.
        assertTrue(run(12, new WriteStream(), headers).isEmpty());

        Logger.level = 1;
        List<LogItem> logs = run(12, new WriteStream(), headers);
        assertEquals(1, logs.size());
        // Only content-type survives, with its key lower-cased; the authorization entry is left
        // out of the message.
        assertTrue(logs.get(0).msg.endsWith("Stream received headers: {content-type=text/plain}"));
        HeaderList secret = new HeaderList();
        secret.put("authorization", "secret");
        // When no allowed header remains, no line is logged at all.
        assertTrue(run(12, new WriteStream(), secret).isEmpty());
    }

    @Test
    public void closesAStreamWithTheServerStatus() {
        Logger.level = 1;
        // Code 0 gives a DEBUG "Stream closed."; code 14 gives a WARN line that includes the
        // status text.
        StreamStatus[] statuses = {new StreamStatus(0, "ok"), new StreamStatus(14, "unavailable")};
        for (int i = 0; i < 2; i++) {
            WatchStream stream = new WatchStream();
            // Closing an unstarted WatchStream throws an AssertionError, as the final assertion
            // checks.
            stream.start();
            LogItem log = run(13, stream, statuses[i]).get(0);
            assertEquals(i == 0 ? Log.DEBUG : Log.WARN, log.type);
            assertTrue(log.msg.endsWith(i == 0 ? "Stream closed." : "Stream closed with status: " + statuses[i] + "."));
            // Both the clean and the failing close leave the stream in StatusCode.Error with
            // backoff 1.
            assertTrue(stream.state == StatusCode.Error && stream.backoff == 1);
        }
        assertThrows(AssertionError.class, () -> run(13, new WatchStream(), statuses[0]));
    }

    @Test
    public void unregistersTheNetworkCallback() {
        ConnectivityContext context = new ConnectivityContext(RuntimeEnvironment.getApplication());
        NetworkCallback callback = new NetworkCallback(new RemoteStore());
        context.connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        // Kind 14 takes the callback as its task and must remove it from the manager it was
        // registered on.
        new DispatchRunnable(context, 14, callback).run();
        assertFalse(shadowOf(context.connectivityManager).getNetworkCallbacks().contains(callback));
    }

    @Test
    public void unregistersTheReceiver() {
        Application application = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver receiver = new ConnectivityReceiver(new RemoteStore());
        application.registerReceiver(receiver, new IntentFilter(change.getAction()));
        // Kind 15 unregisters the receiver; the check uses the same CONNECTIVITY_ACTION intent as
        // the filter.
        new DispatchRunnable(new ConnectivityContext(application), 15, receiver).run();
        assertFalse(shadowOf(application).hasReceiverForIntent(change));
    }

    /**
     * Online state 2 and both backoffs at 3 make a restart visible as state 1 with both backoffs
     * back at 0.
     */
    private static RemoteStore onlineStore() {
        RemoteStore store = new RemoteStore();
        store.enableNetwork();
        store.onlineStateTracker.setState(2);
        store.writeStream.backoff = 3;
        store.watchStream.backoff = 3;
        return store;
    }

    private static void assertRestarted(RemoteStore store) {
        assertEquals(1, store.onlineStateTracker.state);
        assertEquals(0, store.writeStream.backoff + store.watchStream.backoff);
        assertTrue(store.networkEnabled && store.writeStream.isStarted() && store.watchStream.isStarted());
    }

    @Test
    public void restartsStreamsWhenReachabilityChanges() {
        RemoteStore store = onlineStore();
        // UNREACHABLE on an online store restarts it: state goes from 2 to 1 and the backoffs from
        // 3 to 0.
        new DispatchRunnable(store, 16, NetworkReachability.UNREACHABLE).run();
        assertRestarted(store);

        // REACHABLE leaves the store as it was: state stays 2 and the write backoff stays 3.
        new DispatchRunnable(store = onlineStore(), 16, NetworkReachability.REACHABLE).run();
        assertTrue(store.onlineStateTracker.state == 2 && store.writeStream.backoff == 3);
        // A fresh store without enableNetwork is not restarted, so the network stays off and the
        // streams stay stopped.
        new DispatchRunnable(store = new RemoteStore(), 16, NetworkReachability.UNREACHABLE).run();
        assertFalse(store.networkEnabled || store.writeStream.isStarted());
    }

    @Test
    public void callbackDrivesTheRestart() {
        RemoteStore store = onlineStore();
        // onLost with a null network leads to the same restart as a kind 16 UNREACHABLE job.
        new NetworkCallback(store).onLost(null);
        assertRestarted(store);
    }
}
