/*
 * Wraps one ResultCallback in a Runnable so it can be posted. A null callback, or a loader whose
 * callback is null, makes run do nothing.
 */
package evratix.android.data.provider;

/**
 * Delivers a request's result on the DataProvider handler's thread: runs the callback's
 * deliverIfActive, so a callback cancelled in the meantime gets nothing.
 */
public class CallbackRunnable implements Runnable {
    private final ResultCallback callback;

    public CallbackRunnable(ResultCallback callback) {
        this.callback = callback;
    }

    public CallbackRunnable(ResultLoader loader) {
        // Reads the loader's callback field once, at construction; a later change to that field is
        // not seen.
        this(loader.callback);
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.deliverIfActive();
        }
    }
}
