package core;

/** One capture's result. */
public final class ResultInfo {
    public final long frameNumber;

    public ResultInfo(long frameNumber) {
        this.frameNumber = frameNumber;
    }
}
