package core;

/** Handed in by the caller: hears of each completed capture. */
public interface CaptureListener {
    /**
     * Receives the dispatcher's current result, which is null if none was set.
     */
    void onCaptureCompleted(ResultInfo result);
}
