/*
 * Stores headers as parallel lists of ASCII bytes, with names lower-cased on insert.
 */
package metadata;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Received headers in order, names and values as ASCII bytes. */
public final class HeaderList {
    /**
     * Decodes a value's bytes back into a String as ASCII.
     */
    public static final HeaderName stringMarshaller = value -> new String(value, StandardCharsets.US_ASCII);

    private final List<byte[]> names = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();
    public int size;

    public void put(String name, String value) {
        // HeaderEntry also lower-cases its name, so lookups ignore case.
        names.add(name.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII));
        values.add(value.getBytes(StandardCharsets.US_ASCII));
        size++;
    }

    public byte[] nameAt(int index) {
        return names.get(index);
    }

    public Object get(HeaderEntry key) {
        byte[] name = key.name.getBytes(StandardCharsets.US_ASCII);
        // Scans from the newest entry: put("A","1") then put("a","2") gives "2" for key "a".
        for (int i = size - 1; i >= 0; i--) {
            if (Arrays.equals(names.get(i), name)) {
                return key.marshaller.parse(values.get(i));
            }
        }
        // A missing header yields null without calling the marshaller.
        return null;
    }
}
