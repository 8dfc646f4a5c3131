package remote;

/** The stream that listens for changes. */
public class WatchStream extends Stream {
}
