package metadata;

import java.util.Locale;

/** A header key: its lower-case name and how its value is read. */
public final class HeaderEntry {
    final String name;
    final HeaderName marshaller;

    public HeaderEntry(String name, HeaderName marshaller) {
        // Lower-cased with ROOT before checking, so "Content-Type" passes whatever the default
        // locale is.
        this.name = name.toLowerCase(Locale.ROOT);
        for (char c : this.name.toCharArray()) {
            // Chars at 128 and above are never set, so get returns false and they are rejected.
            if (!HeaderFlags.validChars.get(c)) {
                throw new IllegalArgumentException("Invalid character '" + c + "' in key name '" + this.name + "'");
            }
        }
        this.marshaller = marshaller;
    }
}
