package client;

import connection.RemoteClient;

/** Holds an instance's client, made on first use. */
public final class ClientCore {
    public RemoteClient client;

    /**
     * Later calls keep the first client, so its terminated flag persists across calls.
     */
    public void ensureConfigured() {
        if (client == null) {
            client = new RemoteClient();
        }
    }
}
