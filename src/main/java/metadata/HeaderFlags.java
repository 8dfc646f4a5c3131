package metadata;

import java.util.BitSet;

/** The chars a header name may hold: 0-9 a-z - _ . */
public final class HeaderFlags {
    public static final BitSet validChars = new BitSet(128);

    static {
        // set's upper bound is exclusive, hence the +1 to include '9' and 'z'.
        validChars.set('0', '9' + 1);
        validChars.set('a', 'z' + 1);
        validChars.set('-');
        validChars.set('_');
        validChars.set('.');
    }
}
