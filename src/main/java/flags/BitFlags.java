package flags;

/** Compares a tracked state, such as the online state (1 unknown, 2 online, 3 offline). */
public final class BitFlags {
    /**
     * Plain equality: states are single values, not bit masks.
     */
    public static boolean matches(int value, int state) {
        return value == state;
    }
}
