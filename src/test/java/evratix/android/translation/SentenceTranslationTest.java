/*
 * Exercises SentenceTranslationActivity against the stubs: text goes into trans_edit, trans_btn is
 * clicked, and waitFor polls until a result or a toast appears. The first test runs an English and
 * then a Chinese sentence through the same screen and expects the copy button to turn on once a
 * result shows. The second sends blank input and expects the server-error toast with copy still
 * off.
 */
package evratix.android.translation;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evratix.android.activity.R;
import evratix.android.activity.SentenceTranslationActivity;
import evratix.android.utility.AppContextHolder;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sentence typed in the sentence translator comes back translated by the stub (stubserver.TranslationStub). */
@RunWith(RobolectricTestRunner.class)
public class SentenceTranslationTest {
    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Sleeps 50 ms between passes so background work can run, then idles the main looper to
     * deliver what it posted; after 200 passes, about 10 s, it returns without failing and leaves
     * the timeout to the assertions.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void englishAndChineseSentencesAreTranslatedWordByWord() throws Exception {
        SentenceTranslationActivity activity = Robolectric.buildActivity(SentenceTranslationActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.trans_edit);
        EditText result = activity.findViewById(R.id.trans_result);
        // Copy starts disabled while there is no result.
        assertFalse(activity.findViewById(R.id.trans_copy).isEnabled());

        input.setText("Good morning my friend, zorblax");
        activity.findViewById(R.id.trans_btn).performClick();
        waitFor(() -> result.getText().length() > 0);
        // Each known phrase is replaced in place, while the unknown word zorblax passes through
        // unchanged along with the comma and space.
        assertEquals("早上好我的朋友, zorblax", result.getText().toString());
        assertTrue(activity.findViewById(R.id.trans_copy).isEnabled());

        input.setText("我喜欢苹果");
        activity.findViewById(R.id.trans_btn).performClick();
        // The field still holds the first result, so waiting for non-empty text would return at
        // once; this wait instead ends when the text no longer starts with the first result's
        // opening character.
        waitFor(() -> !result.getText().toString().startsWith("早"));
        assertEquals("I like apple", result.getText().toString());
    }

    @Test
    public void blankInputIsSentAndTheServiceErrorShownAsAServerError() throws Exception {
        SentenceTranslationActivity activity = Robolectric.buildActivity(SentenceTranslationActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.trans_edit);
        // Only spaces: the request still goes out, and the stub's error reaches the user as this
        // toast.
        input.setText("   ");
        activity.findViewById(R.id.trans_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("服务器错误,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.trans_copy).isEnabled());
    }
}
