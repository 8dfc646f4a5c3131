package capture;

import java.util.ArrayList;
import java.util.List;

/** Captures requested and not yet done. */
public class PendingCaptureRegistry {
    /**
     * A plain list with no locking. Kind 21 removes the given request from it.
     */
    public final List<CaptureRequest> pendingRequests = new ArrayList<>();
}
