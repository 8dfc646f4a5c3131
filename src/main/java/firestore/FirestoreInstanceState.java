package firestore;

/** What the registry keeps for an instance. */
public final class FirestoreInstanceState {
    /**
     * Compared with a handle's app name to find an existing instance.
     */
    public final String appName;

    public FirestoreInstanceState(String appName) {
        this.appName = appName;
    }
}
