/*
 * Maps each Firestore instance to its app name and creates one lazily per app. Lookups scan by app
 * name under the map's lock, so getFirestore returns the existing instance for a name.
 */
package firestore;

import app.ServiceInstance;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/** The Firestore instances in use, one an app. */
public final class FirestoreRegistry {
    public static final HashMap<FirebaseFirestore, FirestoreInstanceState> instances = new HashMap<>();

    public static FirebaseFirestore getFirestore(FirestoreHandle handle) {
        synchronized (instances) {
            for (Map.Entry<FirebaseFirestore, FirestoreInstanceState> entry : instances.entrySet()) {
                if (entry.getValue().appName.equals(handle.appName)) {
                    return entry.getKey();
                }
            }
            // An unregistered app throws IllegalStateException before anything is created or
            // stored.
            ServiceInstance.getInstance(handle.appName);
            FirebaseFirestore firestore = new FirebaseFirestore();
            instances.put(firestore, new FirestoreInstanceState(handle.appName));
            return firestore;
        }
    }

    public void reset() {
        synchronized (instances) {
            // Only drops the entries; clients are left untouched.
            instances.clear();
        }
    }
}
