package remote;

import java.util.Set;

/** Lower-case names of received headers that carry no secret and may be logged. */
public final class AllowedHeaders {
    /**
     * Set.of is immutable. Compare lower-cased names, as HeaderList stores them.
     */
    public static final Set<String> names = Set.of("content-type", "date", "server");
}
