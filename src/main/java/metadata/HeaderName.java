package metadata;

/** Turns a header's received bytes into its value. */
public interface HeaderName {
    /**
     * Receives the raw ASCII bytes. stringMarshaller decodes them back into a String.
     */
    Object parse(byte[] value);
}
