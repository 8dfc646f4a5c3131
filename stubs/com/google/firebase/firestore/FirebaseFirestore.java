package com.google.firebase.firestore;

import client.ClientCore;

import tasks.Task;
import tasks.TaskSource;

/**
 * Stand-in for the Firestore SDK instance, which talks to a cloud backend that no machine here has.
 * Only the members this project calls; nothing is persisted.
 */
public class FirebaseFirestore {
    public final ClientCore k = new ClientCore();

    // Clears persistence: fails while the client is running.
    public Task a() {
        TaskSource source = new TaskSource();
        if (k.client != null && !k.client.terminated) {
            source.setException(new IllegalStateException("Persistence can only be cleared before the instance is started or after it is terminated."));
        } else {
            source.setResult(null);
        }
        return source.task;
    }

    // Terminates the client.
    public Task j() {
        synchronized (k) {
            if (k.client != null) {
                k.client.terminated = true;
            }
        }
        TaskSource source = new TaskSource();
        source.setResult(null);
        return source.task;
    }

    // Waits for pending writes: done when the work queued before it is.
    public Task l() {
        synchronized (k) {
            k.ensureConfigured();
            k.client.verifyNotTerminated();
            return k.client.asyncQueue.enqueue(() -> null);
        }
    }
}
