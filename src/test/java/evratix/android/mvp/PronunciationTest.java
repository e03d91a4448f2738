/*
 * Drives one pronunciation test end to end on Robolectric. setUp installs the stubs, registers the
 * application with the app's context holder and preference store, mounts external storage and
 * switches to the tone microphone; tearDown removes that microphone so it does not carry over into
 * later tests. The test opens the home screen, picks the first category, and at each step takes
 * the intent the current screen started with ScreenSteps.next and opens it with ScreenSteps.start,
 * so the screens come up in the order the app links them. The title list, the rating and the
 * result arrive asynchronously, so every check on them goes through ScreenSteps.waitUntil.
 */
package evratix.android.mvp;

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

import java.time.Duration;
import java.util.List;

import evratix.android.ScreenSteps;
import evratix.android.activity.PronunciationTestHomeActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.activity.PronunciationTestActivity;
import evratix.android.mvp.activity.PronunciationTestResultActivity;
import evratix.android.mvp.activity.PronunciationTitlesActivity;
import evratix.android.utility.AppContextHolder;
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
 * A pronunciation test through its screens as the app joins them (home, titles, test, result)
 * against the conversation stub (stubserver.ConversationStub), with Robolectric's microphone
 * reading a voice-like tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSteps.SingleLinkMovementMethod.class)
public class PronunciationTest {
    /**
     * The Robolectric application of the current test, reset by setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Installed before any screen is built, so the screens' requests meet the stubs from their
        // first call.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up
        AppContextHolder.setContext(app);
        // Only called to create the preference store's singleton with this application, so screens
        // that read preferences find it ready.
        PreferenceStore.getInstance(app);
        // Marks external storage as mounted; recordings are only usable when the app finds storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        useToneMicrophone();
    }

    @After
    public void tearDown() {
        clearMicrophone();
    }

    @Test
    public void aSentenceIsReadRatedAndSummedUp() throws Exception {
        // Function type 1 selects the pronunciation test on the shared home screen; the scene
        // conversation test passes 2.
        Intent open = new Intent(app, PronunciationTestHomeActivity.class).putExtra("function_type", 1);
        PronunciationTestHomeActivity home = Robolectric.buildActivity(PronunciationTestHomeActivity.class, open).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        // typeViews is private, so the category views are read through reflection; index 0 is the
        // first category, whose type extra is checked just below.
        View daily = ScreenSteps.<List<View>>field(home, "typeViews").get(0);
        daily.findViewById(R.id.iv_type_item).performClick();
        // next returns the intent the home screen started, which is then checked and opened by
        // hand because Robolectric does not start activities itself.
        Intent titlesIntent = next(home);
        assertEquals("日常生活", titlesIntent.getStringExtra("type"));
        PronunciationTitlesActivity titles = start(PronunciationTitlesActivity.class, titlesIntent);

        // the category's conversations from the service
        RecyclerView list = titles.findViewById(R.id.rv_conversation);
        // The adapter is set first and the rows are laid out later, so both must hold before row 0
        // can be read.
        waitUntil("titles", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("问路", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_cn)).getText().toString());
        assertEquals("发音测试", ((TextView) titles.findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        PronunciationTestActivity test = start(PronunciationTestActivity.class, next(titles));

        // hold the record button of the first sentence for a second and a half
        RecyclerView sentences = test.findViewById(R.id.rv_conversation);
        waitUntil("sentences", () -> sentences.getChildCount() > 0);
        assertEquals("Excuse me, where is the bank?",
                ((TextView) sentences.getChildAt(0).findViewById(R.id.tv_sentence)).getText().toString());
        View record = sentences.getChildAt(0).findViewById(R.id.iv_record);
        // The button reacts to the raw touch, not a click, so pressing and releasing are sent as
        // separate motion events.
        touch(record, MotionEvent.ACTION_DOWN);
        // Fifteen rounds of 100 ms add up to a 1.5 second hold. idleFor moves the main looper's
        // clock so the screen's timed callbacks run, and the sleep lets real time pass so the
        // real-time tone microphone delivers audio for that long.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        touch(record, MotionEvent.ACTION_UP);

        // the sentence gets the service's rating
        TextView score = sentences.getChildAt(0).findViewById(R.id.tv_score);
        // "-1" is the text the score shows before a rating, so the wait needs a value that is
        // neither that nor empty.
        waitUntil("rating", () -> !"-1".equals(score.getText().toString()) && score.getText().length() > 0);
        int rated = Integer.parseInt(score.getText().toString());
        // The tone sounds like a voice, so a rating of zero or less would mean the recording or
        // its upload failed.
        assertTrue("a voiced reading scores", rated > 0);

        // finishing shows the average of the rated sentences
        sentences.scrollToPosition(sentences.getAdapter().getItemCount() - 1);
        waitUntil("finish button", () -> test.findViewById(R.id.btn_finish) != null);
        test.findViewById(R.id.btn_finish).performClick();
        PronunciationTestResultActivity result = start(PronunciationTestResultActivity.class, next(test));
        // Only the first sentence was rated, so the average of the rated sentences is that one
        // rating: a 78 is passed on as 78.
        assertEquals(rated, result.getIntent().getIntExtra("score", -1));
        RecyclerView rows = result.findViewById(R.id.rv_result);
        waitUntil("result", () -> rows.getChildCount() > 0);
        // The result screen must show the same number it got in its intent, as text.
        assertEquals(String.valueOf(rated), ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
    }
}
