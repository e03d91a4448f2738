/*
 * Runs a scene conversation end to end on Robolectric with the same setup as the pronunciation
 * test, plus a media player shadow that gives every speaker line a 2.4 second duration. The test
 * grants the recording permission and marks the app's microphone probe as passed, then picks the
 * first scene and answers each of its two lines. Each answer is recorded by holding the record
 * button for 1.5 seconds, its rating is read off the page, and the ratings are added up. Finally
 * the test checks that the result screen receives and shows their integer average, together with a
 * comment written without Latin letters.
 */
package evratix.android.mvp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import evratix.android.ScreenSteps;
import evratix.android.activity.PronunciationTestHomeActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.activity.PronunciationTitlesActivity;
import evratix.android.mvp.activity.SceneConversation.SceneConversationResultActivity;
import evratix.android.mvp.activity.SceneConversation.SceneConversationTestActivity;
import evratix.android.mvp.adapter.SceneConversationPageAdapter;
import evratix.android.utility.AppContextHolder;
import evratix.android.utility.PermissionHelper;
import stubserver.AllStubs;
import stubserver.ConversationStub;

import static evratix.android.ScreenSteps.clearMicrophone;
import static evratix.android.ScreenSteps.field;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.touch;
import static evratix.android.ScreenSteps.useToneMicrophone;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scene conversation through its screens as the app joins them (home, titles, conversation,
 * result)
 * against the conversation stub (stubserver.ConversationStub), with Robolectric's microphone
 * reading a voice-like tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSteps.SingleLinkMovementMethod.class)
public class SceneConversationTest {
    /**
     * The Robolectric application of the current test, reset by setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Installed before any screen is built, so the scene list, the audio and the ratings come
        // from the stubs.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up
        AppContextHolder.setContext(app);
        // Only called to create the preference store's singleton with this application before a
        // screen asks for it.
        PreferenceStore.getInstance(app);
        // Marks external storage as mounted so the screens can store their recordings.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's player plays the lines of the speakers (the stub's audio) for 2.4 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
        // The media info provider is set before the microphone is switched, and both before any
        // screen plays or records.
        useToneMicrophone();
    }

    @After
    public void tearDown() {
        // Removes the tone microphone so it does not carry over into later tests.
        clearMicrophone();
    }

    @Test
    public void eachAnswerIsRatedAndTheConversationSummedUp() throws Exception {
        // Granted before the screens start, so a permission check on the record button passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone probe of PermissionHelper asks for a 44.1 kHz stereo recorder with the
        // minimum buffer size, which Robolectric computes unaligned to the frame; the app keeps a
        // passed probe for the rest of the process, so the test starts from there.
        PermissionHelper.recordPermitted = true;
        // Function type 2 selects the scene conversation on the shared home screen; the
        // pronunciation test passes 1.
        Intent open = new Intent(app, PronunciationTestHomeActivity.class).putExtra("function_type", 2);
        PronunciationTestHomeActivity home = Robolectric.buildActivity(PronunciationTestHomeActivity.class, open).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        // typeViews is private and read through reflection; index 0 is the first category.
        View daily = ScreenSteps.<List<View>>field(home, "typeViews").get(0);
        daily.findViewById(R.id.iv_type_item).performClick();
        PronunciationTitlesActivity titles = start(PronunciationTitlesActivity.class, next(home));

        // the category's scenes from the service
        RecyclerView list = titles.findViewById(R.id.rv_conversation);
        waitUntil("titles", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("咖啡店", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_cn)).getText().toString());
        assertEquals("情景对话", ((TextView) titles.findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        // The scene screen is opened from the intent that the tapped title started.
        SceneConversationTestActivity scene = start(SceneConversationTestActivity.class, next(titles));

        // answer both lines: hold the record button, then go on
        SceneConversationPageAdapter pages = field(scene, "pageAdapter");
        // The first stub scene has exactly two lines to answer, which the loop below relies on.
        assertEquals(2, pages.getCount());
        int sum = 0;
        for (int line = 0; line < 2; line++) {
            View page = pages.getmViews().get(line);
            // A page has no parent until the pager adds it, so the wait makes sure the page for
            // this line is attached before its buttons are touched.
            waitUntil("line " + line, () -> page.getParent() != null);
            View record = page.findViewById(R.id.iv_record);
            touch(record, MotionEvent.ACTION_DOWN);
            // Fifteen rounds of 100 ms hold the button for 1.5 seconds. idleFor runs the looper's
            // due callbacks, and the sleep lets the real-time tone microphone produce that much
            // audio.
            for (int i = 0; i < 15; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            touch(record, MotionEvent.ACTION_UP);
            TextView score = page.findViewById(R.id.tv_score);
            // Unlike the pronunciation screen, the page shows no placeholder before its rating, so
            // any text counts as the rating.
            waitUntil("rating " + line, () -> score.getText().length() > 0);
            int rated = Integer.parseInt(score.getText().toString());
            assertTrue("a voiced answer scores", rated > 0);
            sum += rated;
            // Moves on to the next line; after the second line this starts the result screen that
            // next(scene) picks up.
            page.findViewById(R.id.iv_next_step).performClick();
        }

        // the result shows the average of the two answers
        SceneConversationResultActivity result = start(SceneConversationResultActivity.class, next(scene));
        // The average is an integer division. For example, ratings of 85 and 90 give 175 / 2 = 87,
        // so the check stays exact only if the app also rounds down.
        assertEquals(sum / 2, result.getIntent().getIntExtra("score", -1));
        RecyclerView rows = result.findViewById(R.id.rv_result);
        waitUntil("result", () -> rows.getChildCount() > 0);
        assertEquals(String.valueOf(sum / 2), ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        // and a word on it, in the app's language
        String said = ((TextView) result.findViewById(R.id.tv_score_text)).getText().toString();
        // The pattern needs at least one character and allows no ASCII letters at all, so the
        // comment cannot be empty or English; the text itself is the failure message.
        assertTrue(said, said.matches("[^A-Za-z]+"));
    }
}
