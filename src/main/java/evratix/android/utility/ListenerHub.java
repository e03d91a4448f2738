/*
 * Keeps one lazily made ListenerHub whose public Event fields let any part of the app register
 * Runnables and any other part fire them; each fire runs a snapshot of the list on the firing
 * thread. The two lookup listener fields are plain single slots that the last writer replaces.
 */
package evratix.android.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Events that one screen announces and other parts of the app act on. Each event keeps the
 * actions added to it and runs them, in the order added, when it is raised. The two lookup
 * listeners are single and may be null.
 */
public class ListenerHub {

    private static ListenerHub instance;

    /**
     * synchronized so that two threads asking at the same time can't each make a hub.
     */
    public static synchronized ListenerHub getInstance() {
        if (instance == null) {
            instance = new ListenerHub();
        }
        return instance;
    }

    /** An event with its actions. */
    public static class Event {
        private final List<Runnable> actions = new ArrayList<>();

        public synchronized void addListener(Runnable action) {
            // Duplicates are kept: an action added twice runs twice per fire, and one
            // removeListener call removes only one copy.
            actions.add(action);
        }

        public synchronized void removeListener(Runnable action) {
            actions.remove(action);
        }

        public void notifyListeners() {
            // The list is copied under the lock and run outside it, so an action may add or remove
            // actions, or fire again, without a ConcurrentModificationException; changes made
            // during a fire take effect on the next one.
            List<Runnable> copy;
            synchronized (this) {
                copy = new ArrayList<>(actions);
            }
            for (Runnable action : copy) {
                // An exception thrown by an action skips the actions after it and reaches the
                // caller.
                action.run();
            }
        }

        /**
         * onConfirmed, onClose, onUpdate and onClick all only fire the event; which one a caller
         * uses changes nothing.
         */
        public void onConfirmed() {
            notifyListeners();
        }

        public void onClose() {
            notifyListeners();
        }

        public void onUpdate() {
            notifyListeners();
        }

        public void onClick() {
            notifyListeners();
        }
    }

    public interface WordLookupListener {
        void onLookup(String word, String source);
    }

    public interface SearchListener {
        void search(String word, String source);
    }

    /** Clearing the cache was confirmed. */
    public final Event finishListener = new Event();
    /** Clearing the history was confirmed. */
    public final Event loadListener = new Event();
    /** The floating search window was switched on. */
    public final Event closeListener = new Event();
    /** The floating search window was switched off. */
    public final Event updateListener = new Event();
    /** A dictionary download completed. */
    public final Event clickListener = new Event();

    /**
     * Public, unlocked slots: setting one replaces the earlier listener, and null is allowed.
     */
    public WordLookupListener wordLookupListener;
    public SearchListener searchListener;
}
