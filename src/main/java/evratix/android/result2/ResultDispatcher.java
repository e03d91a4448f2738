package evratix.android.result2;

import java.util.ArrayList;
import java.util.List;

public class ResultDispatcher<T> {

    // List to store listeners for result notifications
    private List<ResultListener<T>> listeners = new ArrayList<>();

    // Method to add a listener to the list
    public synchronized void addListener(ResultListener<T> listener) {
        // contains() uses equals(), so repeated adds keep one entry; notification follows
        // first-add order.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // Method to remove a listener from the list
    public synchronized void removeListener(ResultListener<T> listener) {
        listeners.remove(listener);
    }

    // Method to dispatch the result to all registered listeners
    public void dispatchResult(TaskResult<T> result) {
        synchronized (this) {  // Create a snapshot of listeners before notifying them
            List<ResultListener<T>> copyListeners;
            synchronized (this) {
                // The snapshot lets a callback add or remove listeners without disturbing this
                // loop.
                copyListeners = new ArrayList<>(listeners);
            }

            for (ResultListener<T> listener : copyListeners) {
                // Callbacks run under this lock; other threads block on add, remove and clear
                // until dispatch ends.
                listener.onResult(result);
            }
        }
    }

    // Method to clear all listeners
    public synchronized void clearListeners() {
        listeners.clear();
    }
}
