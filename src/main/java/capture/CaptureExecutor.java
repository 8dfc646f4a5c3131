package capture;

import callbacks.FileDownloadState;

import java.util.concurrent.Executor;

/** Where a capture's callback runs, and the callback. */
public class CaptureExecutor {
    public final Executor callbackExecutor;
    /**
     * Not final. When null, a further delivery fails with "One and only one callback is allowed."
     */
    public FileDownloadState callback;

    public CaptureExecutor(Executor callbackExecutor, FileDownloadState callback) {
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }
}
