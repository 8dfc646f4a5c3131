package com.google.firebase.firestore;

import client.ClientCore;

import tasks.Task;
import tasks.TaskSource;

/**
 * Stand-in for the Firestore SDK instance, which talks to a cloud backend that no machine here has.
 * Only the members this project calls; nothing is persisted.
 */
public class FirebaseFirestore {
    public final ClientCore clientCore = new ClientCore();

    // Clears persistence: fails while the client is running.
    public Task clearPersistence() {
        TaskSource source = new TaskSource();
        if (clientCore.client != null && !clientCore.client.terminated) {
            source.setException(new IllegalStateException("Persistence can only be cleared before the instance is started or after it is terminated."));
        } else {
            source.setResult(null);
        }
        return source.task;
    }

    public Task terminate() {
        synchronized (clientCore) {
            if (clientCore.client != null) {
                // This stub only sets a flag, while the SDK's terminate also shuts the client
                // down.
                clientCore.client.terminated = true;
            }
        }
        TaskSource source = new TaskSource();
        source.setResult(null);
        return source.task;
    }

    // Waits for pending writes: done when the work queued before it is.
    public Task waitForPendingWrites() {
        synchronized (clientCore) {
            clientCore.ensureConfigured();
            clientCore.client.verifyNotTerminated();
            return clientCore.client.asyncQueue.enqueue(() -> null);
        }
    }
}
