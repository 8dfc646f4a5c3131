package core;

/** One capture's result. */
public final class ResultInfo {
    /**
     * The frame number is not kept, so results compare only by identity.
     */
    public ResultInfo(long frameNumber) {
    }
}
