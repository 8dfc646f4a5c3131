package remote;

/** The stream a stream event belongs to. */
public final class StreamContext {
    /**
     * Final, so a context always refers to the same stream.
     */
    public final Stream stream;

    public StreamContext(Stream stream) {
        this.stream = stream;
    }
}
