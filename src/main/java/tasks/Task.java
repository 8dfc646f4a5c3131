package tasks;

import java.util.concurrent.CompletableFuture;

/** The pending result of an operation. */
public class Task extends CompletableFuture<Object> {
}
