/*
 * Test completion handle that counts every success or error call and keeps the last value each
 * received.
 */
package app.firestore.tasks;

/** A handle that keeps what it received. */
final class Recorder implements CompletionHandle {
    int calls;
    Object result;
    Throwable error;

    @Override
    public void success(Object result) {
        calls++;
        this.result = result;
    }

    @Override
    public void error(Throwable error) {
        calls++;
        this.error = error;
    }
}
