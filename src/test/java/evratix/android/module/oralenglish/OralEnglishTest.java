package evratix.android.module.oralenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppContextHolder;
import evratix.android.module.oralenglish.activity.LevelSelectionActivity;
import evratix.android.module.oralenglish.activity.QuestionsActivity;
import evratix.android.module.oralenglish.activity.RoundFinishActivity;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import stubserver.QuizStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An oral-English round through the screens as the app joins them (level selection, questions
 * with the recorder, round result) against the quiz stub (stubserver.QuizStub), with Robolectric's
 * microphone reading a voice-like tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class OralEnglishTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        QuizStub.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up: the context of the toasts
        // and the settings store that the dictionary look-up reads
        AppContextHolder.setContext(app);
        PreferenceStore.getInstance(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field instance = WordChallengeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // 16 kHz 16-bit mono: a 220 Hz tone, delivered at the pace a microphone would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    int v = (int) (8000 * Math.sin(2 * Math.PI * 220 * sample++ / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordedAnswersAreEvaluatedAndTheRoundScored() throws Exception {
        Intent levels = new Intent("valnevia.android.action.spockenlanguage.levelselection");
        LevelSelectionActivity selection = start(LevelSelectionActivity.class, resolve(levels));
        LinearLayout pools = selection.findViewById(R.id.ll_sl_main);
        waitUntil("pools", () -> pools.getChildCount() == 2);
        assertEquals("小学口语", ((TextView) pools.getChildAt(0).findViewById(R.id.tv_sl_poolName)).getText().toString());
        pools.getChildAt(0).performClick();
        QuestionsActivity questions = start(QuestionsActivity.class, next(selection));
        WordChallengeManager session = WordChallengeManager.getInstance(app);
        assertEquals(5, session.questions.size());

        // the first answer: hold the record button for a second and a half, then submit it
        View page = pages(questions).get(0);
        assertEquals("Good morning, how are you today?",
                ((TextView) page.findViewById(R.id.sl_statement)).getText().toString());
        View record = page.findViewById(R.id.rl_recordButton);
        File wav = new File(app.getExternalFilesDir(null), "WavAudio.wav");
        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tl_sp_record_option).getVisibility());
        waitUntil("recording", () -> wav.length() > 44 + 32000);
        Thread.sleep(300);
        page.findViewById(R.id.ll_submitrecord).performClick();
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        if (mobile != null && mobile.isShowing()) mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the page shows the stub's score of the recording
        TextView score = page.findViewById(R.id.tv_sentencescore);
        waitUntil("evaluation", () -> score.getText().length() > 0);
        int evaluated = QuizStub.EVALUATIONS.get(QuizStub.EVALUATIONS.size() - 1);
        assertTrue("a voiced reading scores", evaluated > 0);
        assertEquals(String.valueOf(evaluated), score.getText().toString());
        assertEquals(1, session.countEvaluations());

        // submitting with questions left asks first; the round's score averages over all five
        questions.findViewById(R.id.ll_sl_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoundFinishActivity finish = start(RoundFinishActivity.class, next(questions));
        assertEquals(evaluated / 5 + "分", ((TextView) finish.findViewById(R.id.tv_score)).getText().toString());
        TextView description = finish.findViewById(R.id.tv_roundDescription);
        waitUntil("ranking", () -> description.getText().length() > 0);
        assertTrue(description.getText().toString(), description.getText().toString().contains("分数为" + evaluated / 5 + "分"));
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @SuppressWarnings("unchecked")
    private static List<View> pages(QuestionsActivity activity) throws Exception {
        Field pages = QuestionsActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return (List<View>) pages.get(activity);
    }

    private Intent resolve(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return intent.setComponent(new ComponentName(app, info.activityInfo.name));
    }

    /** The intent of the next activity that the app starts, with the component it resolves to. */
    private Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent.getComponent() == null ? resolve(intent) : intent;
            Thread.sleep(100);
        }
        fail("no activity started from " + from);
        return null;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }
}
