/*
 * Pairs an Android context with its connectivity manager, looked up once at construction.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;

/** A context and its connectivity service. */
public final class ConnectivityContext {
    public final Context context;
    public final ConnectivityManager connectivityManager;

    public ConnectivityContext(Context context) {
        this.context = context;
        // Relies on CONNECTIVITY_SERVICE returning a ConnectivityManager.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
