package connection;

import remote.RemoteStore;

/** A running client: its work queue and its remote store. */
public final class RemoteClient {
    public final AsyncQueue asyncQueue = new AsyncQueue();
    public final RemoteStore remoteStore = new RemoteStore();
    /**
     * Once true, verifyNotTerminated throws on every later call.
     */
    public boolean terminated;

    public void verifyNotTerminated() {
        if (terminated) {
            throw new IllegalStateException("The client has already been terminated");
        }
    }
}
