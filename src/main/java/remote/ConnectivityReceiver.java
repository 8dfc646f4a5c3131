/*
 * Turns each connectivity broadcast into a reachability value and hands it, as kind 16, to a job
 * on the remote store.
 */
package remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.firestore.tasks.DispatchRunnable;

/** Hands connectivity broadcasts to the remote store. */
public final class ConnectivityReceiver extends BroadcastReceiver {
    private final RemoteStore remoteStore;

    public ConnectivityReceiver(RemoteStore remoteStore) {
        this.remoteStore = remoteStore;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the active network at delivery time rather than data carried in the intent.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as unreachable, and so does one that exists but is not
        // connected.
        boolean connected = network != null && network.isConnected();
        // run() is called directly, so the job runs on the receiving thread and nothing is queued.
        new DispatchRunnable(remoteStore, 16, connected ? NetworkReachability.REACHABLE : NetworkReachability.UNREACHABLE).run();
    }
}
