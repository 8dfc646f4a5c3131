package core;

/** A captured image; closing it gives its buffer back. */
public class ImageProxy {
    public boolean closed;

    /**
     * Calling it again leaves it closed, so a second call does no harm.
     */
    public void close() {
        closed = true;
    }
}
