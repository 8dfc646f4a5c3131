package core;

/** Handed in by the caller: processes a capture's result. */
public interface CaptureResultProcessor {
    /**
     * Kind 11 passes its third argument, a ResultInfo, to this.
     */
    void process(ResultInfo result);
}
