package core;

/** Handed in by the caller: work to run. */
public interface Command {
    /**
     * Runs synchronously on the dispatching thread through ResultDispatcher.dispatch.
     */
    void execute();
}
