package firestore;

/** Which app's Firestore instance a call means. */
public final class FirestoreHandle {
    /**
     * Matched with equals against the app names of registered instances.
     */
    public final String appName;

    public FirestoreHandle(String appName) {
        this.appName = appName;
    }
}
