package remote;

/** A client's streams to the backend and whether its network is on. */
public final class RemoteStore {
    public final OnlineStateTracker onlineStateTracker = new OnlineStateTracker();
    public final WriteStream writeStream = new WriteStream();
    public final WatchStream watchStream = new WatchStream();
    /**
     * False until enableNetwork. disableNetworkInternal leaves it as is, so callers clear it
     * first.
     */
    public boolean networkEnabled;

    public void enableNetwork() {
        networkEnabled = true;
        writeStream.start();
        watchStream.start();
    }

    public void disableNetworkInternal() {
        writeStream.stop();
        watchStream.stop();
    }
}
