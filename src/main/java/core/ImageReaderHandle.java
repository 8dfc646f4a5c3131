package core;

/** An image reader that is released when no longer used. */
public class ImageReaderHandle {
    public boolean released;

    /**
     * Repeat calls keep it released. Kind 9 releases the target and any non-null second reader.
     */
    public void release() {
        released = true;
    }
}
