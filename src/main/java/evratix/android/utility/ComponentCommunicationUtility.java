/*
 * Holds one lazily created, process-wide instance whose public listener fields let one screen call
 * into another without either holding a reference to the other. A screen registers by assigning a
 * field, and a later assignment replaces the earlier listener. Callers must check a field for null
 * before invoking it.
 */
package evratix.android.utility;

import android.app.ProgressDialog;

/**
 * Hands requests of the word list, flash card, challenge and settings screens to whatever screen
 * registered for them. Each listener is null until one registers.
 */
public class ComponentCommunicationUtility {

    private static ComponentCommunicationUtility instance;

    /**
     * synchronized so that two threads making the first call at once still get the same instance.
     */
    public static synchronized ComponentCommunicationUtility getInstance() {
        if (instance == null) {
            instance = new ComponentCommunicationUtility();
        }
        return instance;
    }

    public interface OnActivityLaunch {
        /** Look up the headword. */
        void ActivityLaunchEvent(String headword);
    }

    public interface OnStartWordlistActivityWithSync {
        void StartWordlistActivityWithSync();
    }

    public interface OnShakingWordNote {
        /** The dialog shows while the word note loads; the receiver closes it. */
        void shakingWordNote(ProgressDialog dialog);
    }

    public interface OnShakingReciteWord {
        void shakingReciteWord(ProgressDialog dialog);
    }

    public interface OnShakingChallenge {
        void shakingChallenge();
    }

    public interface OnShakingRadio {
        void shakingRadio();
    }

    public interface OnShakingOral {
        void shakingOral();
    }

    /**
     * One listener per kind: assigning null unregisters, and several listeners can't be held at
     * once.
     */
    public OnActivityLaunch onActivityLaunch;
    public OnStartWordlistActivityWithSync onStartWordlistActivityWithSync;
    public OnShakingWordNote onShakingWordNote;
    public OnShakingReciteWord onShakingReciteWord;
    public OnShakingChallenge onShakingChallenge;
    public OnShakingRadio onShakingRadio;
    public OnShakingOral onShakingOral;
}
