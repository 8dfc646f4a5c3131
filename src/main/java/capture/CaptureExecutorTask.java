package capture;

/** Hands a capture's value (kind 0 the image, kind 1 the postview bitmap) to the callback as success. */
public class CaptureExecutorTask implements Runnable {
    private final CaptureExecutor executor;
    private final Object value;

    /**
     * Both kinds go to success the same way, and kind is not kept.
     */
    public CaptureExecutorTask(CaptureExecutor executor, Object value, int kind) {
        this.executor = executor;
        this.value = value;
    }

    @Override
    public void run() {
        executor.callback.completion.success(value);
    }
}
