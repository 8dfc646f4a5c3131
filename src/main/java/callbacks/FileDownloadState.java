package callbacks;

import app.firestore.tasks.CompletionHandle;

import java.io.File;

/** The file a capture is saved to and the handle that hears of it. */
public class FileDownloadState {
    /**
     * The tests expect this file's absolute path as the handle's success result.
     */
    public final File file;
    public final CompletionHandle completion;

    public FileDownloadState(File file, CompletionHandle completion) {
        this.file = file;
        this.completion = completion;
    }
}
