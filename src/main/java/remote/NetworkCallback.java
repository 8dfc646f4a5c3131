/*
 * Reports network availability and loss to the remote store through the same kind-16 job as the
 * broadcast receiver, run directly on the callback's thread.
 */
package remote;

import android.net.ConnectivityManager;
import android.net.Network;

import app.firestore.tasks.DispatchRunnable;

/** Hands the network's coming and going to the remote store. */
public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    private final RemoteStore remoteStore;

    public NetworkCallback(RemoteStore remoteStore) {
        this.remoteStore = remoteStore;
    }

    @Override
    public void onAvailable(Network network) {
        new DispatchRunnable(remoteStore, 16, NetworkReachability.REACHABLE).run();
    }

    @Override
    public void onLost(Network network) {
        // A lost network counts as unreachable without checking whether another remains.
        new DispatchRunnable(remoteStore, 16, NetworkReachability.UNREACHABLE).run();
    }
}
