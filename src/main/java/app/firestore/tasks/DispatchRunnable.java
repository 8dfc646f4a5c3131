/*
 * Runs one of many small, unrelated jobs, chosen by the integer kind; task and arg hold that job's
 * two operands and are cast to whatever types the chosen branch needs. Many Firestore branches
 * look up an instance through FirestoreRegistry, block on the returned Task with TaskUtils.await,
 * and then report success or the caught exception to a completion handle, so they must run on a
 * thread that may block. The capture branches 17 to 20 check the request on the main thread, then
 * hand their output to the request's callback executor as a new DispatchRunnable of kind 22 or 23
 * or as a CaptureExecutorTask. Other branches unregister network listeners, log stream events, run
 * a wrapped Runnable before releasing a semaphore, or watch a surface's termination future.
 */
package app.firestore.tasks;

import firestore.FirestoreHandle;
import firestore.FirestoreInstanceState;
import firestore.FirestoreRegistry;

import core.CaptureListener;
import core.CaptureResult;
import core.CaptureResultProcessor;
import core.Command;
import core.ImageProxy;
import core.ImageReaderHandle;
import core.ResultInfo;
import core.TaskUtils;

import remote.AllowedHeaders;
import remote.ConnectivityReceiver;
import remote.NetworkCallback;
import remote.NetworkReachability;
import remote.OnlineStateTracker;
import remote.RemoteStore;
import remote.StatusCode;
import remote.Stream;
import remote.StreamContext;

import capture.CaptureExecutor;
import capture.CaptureExecutorTask;
import capture.CaptureRequest;
import capture.CaptureRequestHolder;
import capture.PendingCaptureRegistry;

import scheduling.CountingGuard;
import scheduling.SemaphoreGuard;
import scheduling.TimedTask;

import surface.CompleterHandle;
import surface.DeferrableSurface;
import surface.FutureRef;
import surface.ResultDispatcher;

import logging.Logger;

import util.Preconditions;

import debug.DebugAssert;

import metadata.HeaderEntry;
import metadata.HeaderList;
import metadata.StreamStatus;

import network.ConnectivityContext;

import files.ImageFile;

import tasks.Task;
import tasks.TaskSource;

import errors.TaskErrors;

import app.ServiceInstance;

import client.ClientCore;

import flags.BitFlags;

import connection.RemoteClient;
import connection.RemoteClientTask;

import callbacks.FileDownloadState;

import android.graphics.Bitmap;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * One Runnable type serves every job, so pairing a kind with the wrong task and arg types fails
 * only when run executes, with a ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; any value not matched by cases 0 to 28 falls to the default
     * branch, which expects a DeferrableSurface in task and a stack-trace String in arg.
     */
    public final int kind;
    public final Object task;
    public final Object arg;

    /**
     * Takes arg before kind and task; for example, new DispatchRunnable(executor, 23, result)
     * stores executor as arg and result as task.
     */
    public DispatchRunnable(Object arg, int kind, Object task) {
        this.kind = kind;
        this.task = task;
        this.arg = arg;
    }

    /**
     * Stores the same three fields in kind, task, arg order; the boolean is not stored, so it only
     * tells this signature apart from the first.
     */
    public DispatchRunnable(int kind, Object task, Object arg, boolean unused) {
        this.kind = kind;
        this.task = task;
        this.arg = arg;
    }

    /**
     * Holds the ClientCore lock while configuring, checking termination and enqueuing a
     * RemoteClientTask with selector 2, so these happen as one step; it then waits for the queued
     * Task outside the lock and reports to the completion handle. Any failure, including one from
     * the registry lookup, goes to TaskErrors.sendError instead.
     */
    private void disableNetwork() {
        CompletionHandle task = (CompletionHandle) this.task;
        FirestoreHandle arg = (FirestoreHandle) this.arg;
        try {
            FirebaseFirestore registryInstance = FirestoreRegistry.getFirestore(arg);
            ClientCore clientCore = registryInstance.clientCore;
            Task pending;
            synchronized (clientCore) {
                clientCore.ensureConfigured();
                RemoteClient client = clientCore.client;
                client.verifyNotTerminated();
                RemoteClientTask operation = new RemoteClientTask(client, 2);
                pending = client.asyncQueue.enqueue(operation);
            }
            // Awaiting after the synchronized block means the clientCore lock is held only for
            // setup and enqueue, not while the operation runs.
            TaskUtils.await(pending);
            task.success(null);
        } catch (Exception exception) {
            TaskErrors.sendError(task, exception);
        }
    }

    /**
     * The registry entry is removed only after terminate has finished; if awaiting throws, the
     * entry stays in the map and the error is sent to the handle.
     */
    private void terminateFirestore() {
        CompletionHandle task = (CompletionHandle) this.task;
        FirestoreHandle arg = (FirestoreHandle) this.arg;
        try {
            FirebaseFirestore registryInstance = FirestoreRegistry.getFirestore(arg);
            TaskUtils.await(registryInstance.terminate());
            HashMap<FirebaseFirestore, FirestoreInstanceState> registry = FirestoreRegistry.instances;
            // The instances map is shared through FirestoreRegistry, so the lookup and removal are
            // done under its lock, and a missing entry is skipped.
            synchronized (registry) {
                FirestoreInstanceState instanceState = registry.get(registryInstance);
                if (instanceState != null) {
                    registry.remove(registryInstance);
                }
            }

            task.success(null);
        } catch (Exception exception) {
            TaskErrors.sendError(task, exception);
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Deletes the named ServiceInstance; an IllegalStateException from delete is
            // swallowed, so deleting twice still completes the TaskSource with null, while a
            // failed lookup sets the exception.
            case 0: {
                TaskSource task = (TaskSource) this.task;
                String arg = (String) this.arg;
                try {
                    ServiceInstance instance = ServiceInstance.getInstance(arg);
                    try {
                        instance.delete();
                    } catch (IllegalStateException cause) {
                        // already deleted
                    }
                    task.setResult(null);
                } catch (Exception e) {
                    task.setException(e);
                }
                return;
            }
            // Clears persistence for the looked-up instance and waits for it before reporting
            // success.
            case 1: {
                CompletionHandle task = (CompletionHandle) this.task;
                FirestoreHandle arg = (FirestoreHandle) this.arg;
                try {
                    FirebaseFirestore registryInstance = FirestoreRegistry.getFirestore(arg);
                    TaskUtils.await(registryInstance.clearPersistence());
                    task.success(null);
                } catch (Exception exception) {
                    TaskErrors.sendError(task, exception);
                }
                return;
            }
            // Same sequence as disableNetwork, but the queued RemoteClientTask uses selector 3.
            case 2: {
                CompletionHandle task = (CompletionHandle) this.task;
                FirestoreHandle arg = (FirestoreHandle) this.arg;
                try {
                    FirebaseFirestore registryInstance = FirestoreRegistry.getFirestore(arg);
                    ClientCore clientCore = registryInstance.clientCore;
                    Task pending;
                    synchronized (clientCore) {
                        clientCore.ensureConfigured();
                        RemoteClient client = clientCore.client;
                        client.verifyNotTerminated();
                        RemoteClientTask operation = new RemoteClientTask(client, 3);
                        pending = client.asyncQueue.enqueue(operation);
                    }
                    TaskUtils.await(pending);
                    task.success(null);
                } catch (Exception exception) {
                    TaskErrors.sendError(task, exception);
                }
                return;
            }
            // Maps the Boolean to a logger level: 1 when true, 2 when false. A null arg throws
            // NullPointerException on unboxing, which is caught and sent as an error.
            case 3: {
                CompletionHandle task = (CompletionHandle) this.task;
                Boolean isEnabled = (Boolean) this.arg;
                try {
                    if (isEnabled) {
                        Logger.level = 1;
                    } else {
                        Logger.level = 2;
                    }
                    task.success(null);
                } catch (Exception exception) {
                    TaskErrors.sendError(task, exception);
                }
                return;
            }
            // Terminates every registered instance one at a time, then resets the registry and
            // completes the source. The first failure stops the loop, skips reset, sets the
            // exception on the source and leaves later instances registered.
            case 4: {
                FirestoreRegistry firestoreRegistry = (FirestoreRegistry) this.arg;
                TaskSource source = (TaskSource) this.task;
                try {
                    HashMap<FirebaseFirestore, FirestoreInstanceState> registry = FirestoreRegistry.instances;
                    synchronized (registry) {
                        // iterate over a copy, entries are removed from the same map inside the loop
                        for (Map.Entry<FirebaseFirestore, FirestoreInstanceState> entry : new ArrayList<>(registry.entrySet())) {
                            FirebaseFirestore registryInstance = entry.getKey();
                            // Each terminate is awaited while the registry lock is held, so other
                            // threads that need the map wait until the whole loop ends.
                            TaskUtils.await(registryInstance.terminate());
                            synchronized (registry) {
                                FirestoreInstanceState instanceState = registry.get(registryInstance);
                                if (instanceState != null) {
                                    registry.remove(registryInstance);
                                }
                            }
                        }
                    }

                    firestoreRegistry.reset();
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
                return;
            }
            case 5:
                disableNetwork();
                return;
            // Completes only after the instance's pending writes have been acknowledged, or sends
            // the failure.
            case 6: {
                CompletionHandle task = (CompletionHandle) this.task;
                FirestoreHandle arg = (FirestoreHandle) this.arg;
                try {
                    FirebaseFirestore registryInstance = FirestoreRegistry.getFirestore(arg);
                    TaskUtils.await(registryInstance.waitForPendingWrites());
                    task.success(null);
                } catch (Exception exception) {
                    TaskErrors.sendError(task, exception);
                }
                return;
            }
            case 7:
                terminateFirestore();
                return;
            // Passes the Command in arg to the dispatcher in task.
            case 8:
                ((ResultDispatcher) this.task).dispatch((Command) this.arg);
                return;
            // arg is released every time and must not be null; task is optional and is released
            // only when present.
            case 9: {
                ((ImageReaderHandle) this.arg).release();
                ImageReaderHandle other = (ImageReaderHandle) this.task;
                if (other != null) {
                    other.release();
                }
                return;
            }
            // Same dispatcher entry as kind 8, here with a CaptureListener.
            case 10:
                ((ResultDispatcher) this.task).dispatch((CaptureListener) this.arg);
                return;
            // The operands are reversed compared with kind 8: arg is the processor and task is the
            // ResultInfo it processes.
            case 11:
                ((CaptureResultProcessor) this.arg).process((ResultInfo) this.task);
                return;
            // Only when debug logging is on, collects the header names, keeps those whose
            // lower-cased form is in AllowedHeaders.names, and logs their values under the
            // stream's class name; nothing is logged when no name matches.
            case 12: {
                StreamContext streamContext = (StreamContext) this.arg;
                if (Logger.isDebugEnabled()) {
                    HashMap<String, String> loggedHeaders = new HashMap<>();
                    HeaderList headers = (HeaderList) this.task;
                    Set<String> headerNames;
                    // With no headers, the shared empty set saves an allocation; otherwise the set
                    // is sized to the header count, and repeated names collapse into one entry.
                    if (headers.size == 0) {
                        headerNames = Collections.emptySet();
                    } else {
                        HashSet<String> names = new HashSet<>(headers.size);
                        for (int i = 0; i < headers.size; i++) {
                            byte[] nameBytes = headers.nameAt(i);
                            // high byte 0: every byte becomes one Latin-1 character
                            names.add(new String(nameBytes, 0));
                        }
                        headerNames = Collections.unmodifiableSet(names);
                    }
                    for (String headerName : headerNames) {
                        // Locale.ENGLISH makes lower-casing independent of the device locale, so
                        // the Turkish dotless i rule cannot change a name.
                        if (AllowedHeaders.names.contains(headerName.toLowerCase(Locale.ENGLISH))) {
                            // The name's original spelling is used as the map key and for the
                            // lookup, and the string marshaller decodes the value.
                            loggedHeaders.put(headerName, (String) headers.get(new HeaderEntry(headerName, HeaderList.stringMarshaller)));
                        }
                    }
                    if (!loggedHeaders.isEmpty()) {
                        Stream stream = streamContext.stream;
                        Logger.log(1, stream.getClass().getSimpleName(), "(%x) Stream received headers: %s", System.identityHashCode(stream), loggedHeaders);
                    }
                }
                return;
            }
            // Logs at level 1 for an OK status and at level 2 otherwise, asserts that the stream
            // was started, then closes it with StatusCode.Error and the server status whether or
            // not that status was OK.
            case 13: {
                StreamContext streamContext = (StreamContext) this.arg;
                StreamStatus status = (StreamStatus) this.task;
                Stream stream = streamContext.stream;
                if (status.isOk()) {
                    Logger.log(1, stream.getClass().getSimpleName(), "(%x) Stream closed.", System.identityHashCode(stream));
                } else {
                    Logger.log(2, stream.getClass().getSimpleName(), "(%x) Stream closed with status: %s.", System.identityHashCode(stream), status);
                }
                DebugAssert.check("Can't handle server close on non-started stream!", stream.isStarted());
                stream.close(StatusCode.Error, status);
                return;
            }
            // Removes the network callback in task from the connectivity manager held by arg.
            case 14:
                ((ConnectivityContext) this.arg).connectivityManager.unregisterNetworkCallback((NetworkCallback) this.task);
                return;
            // Removes the broadcast receiver in task from the context held by arg.
            case 15:
                ((ConnectivityContext) this.arg).context.unregisterReceiver((ConnectivityReceiver) this.task);
                return;
            // Restarts streams only while the network is enabled and the new reachability differs
            // from the tracker. A reachable report while the tracker matches flag 2, or an
            // unreachable report while it matches flag 3, leaves everything unchanged.
            case 16: {
                RemoteStore remoteStore = (RemoteStore) this.arg;
                NetworkReachability reachability = (NetworkReachability) this.task;
                boolean isReachable = reachability.equals(NetworkReachability.REACHABLE);
                OnlineStateTracker onlineStateTracker = remoteStore.onlineStateTracker;
                if (!(isReachable && BitFlags.matches(onlineStateTracker.state, 2)) && !(reachability.equals(NetworkReachability.UNREACHABLE) && BitFlags.matches(onlineStateTracker.state, 3)) && remoteStore.networkEnabled) {
                    Logger.log(1, "RemoteStore", "Restarting streams for network reachability change.");
                    // networkEnabled is cleared before disableNetworkInternal runs, the tracker
                    // state is set to 1, and both streams' backoff is reset before enableNetwork
                    // is called.
                    remoteStore.networkEnabled = false;
                    remoteStore.disableNetworkInternal();
                    onlineStateTracker.setState(1);
                    remoteStore.writeStream.resetBackoff();
                    remoteStore.watchStream.resetBackoff();
                    remoteStore.enableNetwork();
                }
                return;
            }

            // On the main thread and only for a request that is not aborted: requires the
            // image-captured future to be done, marks the request complete, and posts kind 23 with
            // the CaptureResult, which the callback executor reports through the completion's
            // error method.
            case 17: {
                CaptureRequest request = ((CaptureRequestHolder) this.arg).request;
                TaskErrors.checkMainThread();
                if (!request.aborted) {
                    // Throws if the captured future is not yet done, so this branch depends on the
                    // image step having completed first.
                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", request.captureState.future.isDone());
                    request.markComplete();
                    CaptureResult result = (CaptureResult) this.task;
                    TaskErrors.checkMainThread();
                    CaptureExecutor executor = request.executor;
                    DispatchRunnable dispatchRunnable = new DispatchRunnable(executor, 23, result);
                    executor.callbackExecutor.execute(dispatchRunnable);
                }
                return;
            }
            // An aborted request still holds the image, so it is closed here; otherwise the image
            // passes to a CaptureExecutorTask with selector 0 on the callback executor.
            case 18: {
                CaptureRequest request = ((CaptureRequestHolder) this.arg).request;
                TaskErrors.checkMainThread();
                ImageProxy image = (ImageProxy) this.task;
                if (request.aborted) {
                    image.close();
                } else {

                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", request.captureState.future.isDone());
                    request.markComplete();
                    CaptureExecutor executor = request.executor;
                    CaptureExecutorTask executorTask = new CaptureExecutorTask(executor, image, 0);
                    executor.callbackExecutor.execute(executorTask);
                }
                return;
            }
            // Same checks as kind 17, but posts kind 22 with the saved ImageFile, which completes
            // with the callback's file path.
            case 19: {
                CaptureRequest request = ((CaptureRequestHolder) this.arg).request;
                TaskErrors.checkMainThread();
                if (!request.aborted) {
                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", request.captureState.future.isDone());
                    request.markComplete();
                    CaptureExecutor executor = request.executor;
                    ImageFile imageFile = (ImageFile) this.task;
                    DispatchRunnable dispatchRunnable = new DispatchRunnable(executor, 22, imageFile);
                    executor.callbackExecutor.execute(dispatchRunnable);
                }
                return;
            }
            // Unlike kinds 17 to 19, this branch does not check the captured future or mark the
            // request complete before posting the bitmap with selector 1.
            case 20: {
                CaptureRequest request = ((CaptureRequestHolder) this.arg).request;
                TaskErrors.checkMainThread();
                if (!request.aborted) {
                    CaptureExecutor executor = request.executor;
                    Bitmap bitmap = (Bitmap) this.task;
                    CaptureExecutorTask executorTask = new CaptureExecutorTask(executor, bitmap, 1);
                    executor.callbackExecutor.execute(executorTask);
                }
                return;
            }
            // Drops the request in task from the pending set held by arg.
            case 21:
                ((PendingCaptureRegistry) this.arg).pendingRequests.remove((CaptureRequest) this.task);
                return;
            // The success value is the absolute path of the callback's own file; the ImageFile in
            // task is only checked for null, and a null callback throws NullPointerException.
            case 22: {
                FileDownloadState callbackState = ((CaptureExecutor) this.arg).callback;
                Objects.requireNonNull(callbackState);
                Objects.requireNonNull((ImageFile) this.task);
                String path = callbackState.file.getAbsolutePath();
                callbackState.completion.success(path);
                return;
            }
            // A missing callback throws IllegalStateException; otherwise the CaptureResult is
            // passed to the completion's error method.
            case 23: {
                FileDownloadState callbackState = ((CaptureExecutor) this.arg).callback;
                if (callbackState == null) {
                    throw new IllegalStateException("One and only one callback is allowed.");
                }
                CaptureResult result = (CaptureResult) this.task;
                callbackState.completion.error(result);
                return;
            }
            // Completes the TaskSource with the callable's result. On failure, the exception is
            // set on the source and is also rethrown wrapped in a RuntimeException, so the
            // executing thread sees it too.
            case 24: {
                TaskSource taskSource = (TaskSource) this.task;
                Callable callable = (Callable) this.arg;
                try {
                    taskSource.setResult(callable.call());
                } catch (Exception e) {
                    taskSource.setException(e);
                    throw new RuntimeException(e);
                }
                return;
            }
            // The permit is released only when the wrapped runnable returns normally; if it
            // throws, the release line is not reached.
            case 25: {
                CountingGuard countingGuard = (CountingGuard) this.arg;
                ((Runnable) this.task).run();
                countingGuard.semaphore.release();
                return;
            }
            // Records the start time, in milliseconds since the epoch, before running, so
            // lastRunTime is set even if the runnable throws.
            case 26: {
                TimedTask timedTask = (TimedTask) this.arg;
                timedTask.lastRunTime = new Date().getTime();
                ((Runnable) this.task).run();
                return;
            }
            // Same pattern as kind 25, releasing the guard's semaphore after the runnable returns.
            case 27: {
                SemaphoreGuard guard = (SemaphoreGuard) this.arg;
                ((Runnable) this.task).run();
                guard.semaphore.release();
                return;
            }
            // Copies the value of the future in arg to the completer in task.
            case 28: {
                CompleterHandle completerHandle = (CompleterHandle) this.task;
                FutureRef futureRef = (FutureRef) this.arg;
                completerHandle.set(futureRef.future.value);
                return;
            }
            // Blocks until the surface's termination future completes; on normal completion it
            // decrements the total surface count and logs it together with the used count.
            default: {
                DeferrableSurface deferrableSurface = (DeferrableSurface) this.task;
                String stackTrace = (String) this.arg;
                try {
                    deferrableSurface.terminationFuture.get();
                    deferrableSurface.logCounts("Surface terminated", DeferrableSurface.totalCount.decrementAndGet(), DeferrableSurface.usedCount.get());
                } catch (Exception exception) {
                    Preconditions.logError("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
                    synchronized (deferrableSurface.lock) {
                        String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, deferrableSurface.closed, deferrableSurface.useCount);
                        throw new IllegalArgumentException(message, exception);
                    }
                }
                return;
            }
        }
    }
}
