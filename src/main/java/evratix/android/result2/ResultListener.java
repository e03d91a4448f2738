/*
 * Callback that ResultDispatcher invokes with each dispatched TaskResult.
 */
package evratix.android.result2;

public interface ResultListener<T> {

    /**
     * Runs on the dispatching thread while the dispatcher's lock is held.
     */
    void onResult(TaskResult<T> result);
}
