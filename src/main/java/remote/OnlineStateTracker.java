package remote;

/** The online state: 1 unknown, 2 online, 3 offline. */
public final class OnlineStateTracker {
    /**
     * Starts at 1 (unknown). setState stores any int without a range check.
     */
    public int state = 1;

    public void setState(int state) {
        this.state = state;
    }
}
