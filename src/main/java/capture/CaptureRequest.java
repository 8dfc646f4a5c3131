package capture;

import surface.FutureRef;

/** A capture in progress; captureState's future is set when the image is captured. */
public class CaptureRequest {
    public final CaptureExecutor executor;
    /**
     * Must be completed before the final result, or the final result throws IllegalStateException.
     */
    public final FutureRef captureState = new FutureRef();
    /**
     * When set, a delivered image is closed instead of being handed to the callback.
     */
    public boolean aborted;
    public boolean completed;

    public CaptureRequest(CaptureExecutor executor) {
        this.executor = executor;
    }

    public void markComplete() {
        completed = true;
    }
}
