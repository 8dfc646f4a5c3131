package remote;

/** The stream that sends writes. */
public class WriteStream extends Stream {
}
