/*
 * Receives the outcome of one request: a provider or loader fills result, status and errorMessage,
 * and delivery then calls onDeliver unless cancel has been called. Cancellation is a flag guarded
 * by its own lock, so another thread can cancel while the request is in flight.
 */
package evratix.android.data.provider;

/**
 * Callback of a request.
 * Need an extendable template to handle results
 */
public abstract class ResultCallback<T> {
    /*------------------------------------Callback functions------------------------------------*/
    public T result;
    public LoadStatus status;
    public LoadPolicy policy;
    public String errorMessage;
    public Object tag;

    /*------------------------------------Control functions------------------------------------*/
    public void cancel() {
        synchronized (lock) {
            this.cancelled = true;
        }
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return this.cancelled;
        }
    }

    public void deliverIfActive() {
        if (isCancelled()) {
            return;
        }
        onDeliver();
    }

    /**
     * Relies on enum order, since the three success statuses are declared first.
     * Load_Succeeded_From_Cache (ordinal 1) passes, Load_Failed (ordinal 3) does not, and a null
     * status fails.
     */
    public boolean isSuccessful() {
        return status != null && status.ordinal() <= LoadStatus.Load_Succeeded.ordinal();
    }

    /**
     * Assigns both fields and delivers synchronously on the calling thread.
     */
    public void setResult(T result, LoadStatus status) {
        this.result = result;
        this.status = status;
        deliverIfActive();
    }

    /*------------------------------------Code need to implement to handle result------------------------------------*/
    protected abstract void onDeliver();

    /*------------------------------------Members------------------------------------*/

    private Object lock = new Object();
    private boolean cancelled = false;
}
