package connection;

import java.util.concurrent.Callable;

import remote.RemoteStore;

/** A queued operation on a client's remote store: 2 turns the network off, 3 turns it on. */
public final class RemoteClientTask implements Callable<Object> {
    private final RemoteClient client;
    private final int op;

    public RemoteClientTask(RemoteClient client, int op) {
        this.client = client;
        this.op = op;
    }

    @Override
    public Object call() {
        RemoteStore remoteStore = client.remoteStore;
        // Order: the flag is cleared first, then the streams are stopped, then the state is set to
        // 3 (offline).
        if (op == 2) {
            remoteStore.networkEnabled = false;
            remoteStore.disableNetworkInternal();
            remoteStore.onlineStateTracker.setState(3);
        } else if (op == 3) {
            remoteStore.enableNetwork();
        }
        return null;
    }
}
