package core;

/** A failed capture. */
public class CaptureResult extends Exception {
    /**
     * Capture tests expect this exact object at the handle's error.
     */
    public CaptureResult(String message) {
        super(message);
    }
}
