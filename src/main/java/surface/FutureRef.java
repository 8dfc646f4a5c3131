package surface;

/** Holds a completer. */
public class FutureRef {
    /**
     * Kind 28 copies this future's value into another completer.
     */
    public final CompleterHandle future = new CompleterHandle();
}
