/*
 * Calls DispatchRunnable's capture and camera kinds directly through run() and checks what each
 * kind does to its argument and to a recording completion handle. Requests use a same-thread
 * executor, so results land before run returns and can be asserted at once. Robolectric supplies
 * the main looper and log capture.
 */
package app.firestore.tasks;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Log;
import callbacks.FileDownloadState;
import capture.*;
import core.*;
import files.ImageFile;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import surface.*;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    /**
     * Never written; only its path is compared with what the handle receives.
     */
    private final File file = new File("photo.jpg");
    private final Recorder handle = new Recorder();

    private CaptureRequest request(boolean captured) {
        // Runnable::run makes the callback executor run tasks inline on the calling thread.
        CaptureRequest request = new CaptureRequest(new CaptureExecutor(Runnable::run, new FileDownloadState(file, handle)));
        // Completing captureState's future is what kind 19 requires before delivering a final
        // result.
        if (captured) {
            request.captureState.future.set(null);
        }
        return request;
    }

    private static void run(int kind, CaptureRequest request, Object task) {
        new DispatchRunnable(new CaptureRequestHolder(request), kind, task).run();
    }

    @Test
    public void dispatchesCommandsAndResults() {
        ResultDispatcher dispatcher = new ResultDispatcher();
        dispatcher.result = new ResultInfo(7);
        Object[] received = new Object[3];
        // Kind 8 executes the command, kind 10 gives the listener the dispatcher's result, and
        // kind 11 passes the given result to the processor.
        new DispatchRunnable((Command) () -> received[0] = "executed", 8, dispatcher).run();
        new DispatchRunnable((CaptureListener) result -> received[1] = result, 10, dispatcher).run();
        new DispatchRunnable((CaptureResultProcessor) result -> received[2] = result, 11, dispatcher.result).run();
        assertArrayEquals(new Object[] {"executed", dispatcher.result, dispatcher.result}, received);
    }

    @Test
    public void releasesImageReaders() {
        ImageReaderHandle first = new ImageReaderHandle();
        ImageReaderHandle second = new ImageReaderHandle();
        // Kind 9 releases both readers; with a null second argument it still releases the first.
        new DispatchRunnable(first, 9, second).run();
        assertTrue(first.released && second.released);
        new DispatchRunnable(first = new ImageReaderHandle(), 9, null).run();
        assertTrue(first.released);
    }

    @Test
    public void deliversTheCaptureFailure() {
        CaptureResult failure = new CaptureResult("failed");
        // Kind 17 passes the failure to the handle's error unwrapped.
        run(17, request(true), failure);
        assertSame(failure, handle.error);
    }

    @Test
    public void refusesCaptureCallbacksOffTheMainThread() throws Exception {
        Throwable[] thrown = new Throwable[1];
        // A plain thread, to check that kind 17 refuses calls made off the main thread.
        Thread thread = new Thread(() -> {
            try {
                run(17, request(true), new CaptureResult("failed"));
            } catch (Throwable throwable) {
                thrown[0] = throwable;
            }
        });
        thread.start();
        thread.join();
        // The thread check comes before any delivery, so the handle sees no call.
        assertTrue(thrown[0] instanceof IllegalStateException && handle.calls == 0);
    }

    @Test
    public void deliversTheSavedPathAndCompletes() {
        CaptureRequest request = request(true);
        // Kind 19 marks the request complete and reports the file's absolute path.
        run(19, request, new ImageFile(file));
        assertTrue(request.completed);
        assertEquals(file.getAbsolutePath(), handle.result);
    }

    @Test
    public void deliversTheImageOrClosesItWhenAborted() {
        ImageProxy image = new ImageProxy();
        // Kind 18 hands the image over and leaves it open.
        run(18, request(true), image);
        assertTrue(handle.result == image && !image.closed);
        CaptureRequest aborted = request(true);
        aborted.aborted = true;
        // For an aborted request, kind 18 closes the image instead and makes no call, so calls
        // stays at 1.
        run(18, aborted, image);
        assertTrue(image.closed && handle.calls == 1);
    }

    @Test
    public void deliversThePostviewBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Kind 20 does not need the image to have been captured first.
        run(20, request(false), bitmap);
        assertSame(bitmap, handle.result);
    }

    @Test
    public void requiresTheImageBeforeTheFinalResult() {
        CaptureRequest request = request(false);
        // Without captureState completed, kind 19 throws and leaves the request incomplete.
        Exception thrown = assertThrows(IllegalStateException.class, () -> run(19, request, new ImageFile(file)));
        assertEquals("onImageCaptured() must be called before onFinalResult()", thrown.getMessage());
        assertFalse(request.completed);
    }

    @Test
    public void deliversThroughTheCallbackOnce() {
        CaptureExecutor executor = request(true).executor;
        // Kind 22 delivers through the executor's callback, reporting the absolute path.
        new DispatchRunnable(executor, 22, new ImageFile(file)).run();
        assertEquals(file.getAbsolutePath(), handle.result);
        // With callback cleared, kind 23 throws instead of delivering a second time.
        executor.callback = null;
        DispatchRunnable again = new DispatchRunnable(executor, 23, new CaptureResult("late"));
        assertEquals("One and only one callback is allowed.", assertThrows(IllegalStateException.class, again::run).getMessage());
    }

    @Test
    public void dropsAPendingRequest() {
        PendingCaptureRegistry registry = new PendingCaptureRegistry();
        CaptureRequest request = request(false);
        registry.pendingRequests.add(request);
        // Kind 21 removes the given request from the pending list.
        new DispatchRunnable(registry, 21, request).run();
        assertTrue(registry.pendingRequests.isEmpty());
    }

    @Test
    public void setsACompleterFromAFuture() {
        FutureRef ref = new FutureRef();
        ref.future.set("value");
        CompleterHandle completer = new CompleterHandle();
        // Kind 28 completes the completer with the value held by the FutureRef's future.
        new DispatchRunnable(ref, 28, completer).run();
        assertEquals("value", completer.getNow(null));
    }

    @Test
    public void countsATerminatedSurfaceAndReportsAFailedOne() {
        DeferrableSurface surface = new DeferrableSurface();
        // Read after construction because totalCount is static and shifted by other tests.
        int total = DeferrableSurface.totalCount.get();
        surface.terminationFuture.complete(null);
        // Kind -1 with a stack string lowers totalCount by one for a normally terminated surface.
        new DispatchRunnable("stack", -1, surface).run();
        assertEquals(total - 1, DeferrableSurface.totalCount.get());

        DeferrableSurface failed = new DeferrableSurface();
        failed.terminationFuture.completeExceptionally(new RuntimeException("lost"));
        // Cleared so the first DeferrableSurface entry read below comes from this failure.
        ShadowLog.clear();
        DispatchRunnable job = new DispatchRunnable("stack", -1, failed);
        // A failed termination throws with the surface's closed flag and use count in the message.
        assertTrue(assertThrows(IllegalArgumentException.class, job::run).getMessage().contains("[closed: false, use_count: 0]"));
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("DeferrableSurface").get(0);
        // It also logs at error level, ending with the passed stack string.
        assertTrue(log.type == Log.ERROR && log.msg.endsWith("Stack Trace:\nstack"));
    }
}
