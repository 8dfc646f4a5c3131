package tasks;

/** The side that completes or fails a task. */
public class TaskSource {
    public final Task task = new Task();

    /**
     * Once the task is done, a later setResult or setException is ignored.
     */
    public void setResult(Object result) {
        task.complete(result);
    }

    public void setException(Exception exception) {
        task.completeExceptionally(exception);
    }
}
