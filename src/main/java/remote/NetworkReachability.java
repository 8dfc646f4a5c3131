package remote;

/** Whether the network can be reached. */
public enum NetworkReachability {
    /**
     * Kind 16 takes one of these as its third argument.
     */
    REACHABLE, UNREACHABLE
}
