package remote;

import metadata.StreamStatus;

/** A stream to the backend: its state and its failed closes since the last reset. */
public class Stream {
    public StatusCode state = StatusCode.Initial;
    /**
     * Counts Error closes since the last resetBackoff. start and stop leave it unchanged.
     */
    public int backoff;

    public void start() {
        state = StatusCode.Open;
    }

    public void stop() {
        state = StatusCode.Initial;
    }

    /**
     * Only Open counts as started. Initial and Error do not.
     */
    public boolean isStarted() {
        return state == StatusCode.Open;
    }

    public void close(StatusCode finalState, StreamStatus status) {
        state = finalState;
        if (finalState == StatusCode.Error) {
            backoff++;
        }
    }

    public void resetBackoff() {
        backoff = 0;
    }
}
