package metadata;

/** The status a stream was closed with; code 0 is OK. */
public final class StreamStatus {
    private final int code;
    private final String description;

    public StreamStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Only code 0 is OK. Every other code, negatives included, is a failure.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", description=" + description + "}";
    }
}
