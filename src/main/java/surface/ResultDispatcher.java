package surface;

import core.CaptureListener;
import core.Command;
import core.ResultInfo;

/** Runs commands and hands the latest capture result to listeners. */
public class ResultDispatcher {
    /**
     * Null until set, and listeners then receive null.
     */
    public ResultInfo result;

    public void dispatch(Command command) {
        command.execute();
    }

    public void dispatch(CaptureListener listener) {
        listener.onCaptureCompleted(result);
    }
}
