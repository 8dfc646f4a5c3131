package remote;

/** A stream's state. */
public enum StatusCode {
    /**
     * stop returns a stream to Initial. Only a close with Error adds to backoff.
     */
    Initial, Open, Error
}
