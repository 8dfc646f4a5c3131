package surface;

import java.util.concurrent.CompletableFuture;

/** A future that keeps the value it was completed with. */
public class CompleterHandle extends CompletableFuture<Object> {
    public Object value;

    /**
     * The field is overwritten even on a future already done, where complete has no effect.
     */
    public void set(Object value) {
        this.value = value;
        complete(value);
    }
}
