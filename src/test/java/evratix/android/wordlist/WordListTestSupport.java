/*
 * Shared helpers for the wordlist tests: waitFor polls a condition while running the main looper,
 * and resetSingletons replaces the process-wide stores before each test.
 */
package evratix.android.wordlist;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import evratix.android.module.login.model.LoginManager;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.utility.AppInitializer;
import evratix.android.widget.NotebookManager;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's worker threads, and fresh notebook and login stores for each test. */
final class WordListTestSupport {
    private WordListTestSupport() {
    }

    /** Runs the main looper until the condition gives true (or a non-null value), for at most 20 s. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // The 20000 ms deadline is measured from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass first runs whatever worker threads posted to the main looper, so callbacks
            // land before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null result other than Boolean.FALSE ends the wait. A TRUE or a recorded
            // Intent is returned, so callers can use the Intent; null or false keeps polling.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The 20 ms pause lets worker threads make progress between polls.
            Thread.sleep(20);
        }
    }

    /**
     * The stores (notebooks, sign-in, sentence books) are process-wide singletons; each test's
     * application gets new ones, set up as the app's start sets them up.
     */
    static void resetSingletons() throws Exception {
        // Each class must have a static field named instance; getDeclaredField throws if it does
        // not, which fails the test's setup.
        for (Class<?> c : new Class<?>[] {NotebookManager.class, LoginManager.class, SentenceBookManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Initialization runs after the fields are cleared, so it builds new stores for the
        // current test's application.
        AppInitializer.initializeApp(RuntimeEnvironment.getApplication());
    }
}
