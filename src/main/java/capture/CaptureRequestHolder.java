/*
 * Wraps one CaptureRequest so it travels as a single object.
 */
package capture;

/** Holds a capture request. */
public class CaptureRequestHolder {
    public final CaptureRequest request;

    public CaptureRequestHolder(CaptureRequest request) {
        this.request = request;
    }
}
