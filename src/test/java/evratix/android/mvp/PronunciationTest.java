package evratix.android.mvp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import evratix.android.activity.PronunciationTestHomeActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.activity.PronunciationTestActivity;
import evratix.android.mvp.activity.PronunciationTestResultActivity;
import evratix.android.mvp.activity.PronunciationTitlesActivity;
import evratix.android.utility.AppContextHolder;
import stubserver.ConversationStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pronunciation test through its screens as the app joins them (home, titles, test, result)
 * against the conversation stub (stubserver.ConversationStub), with Robolectric's microphone
 * reading a voice-like tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PronunciationTest.SingleLinkMovementMethod.class)
public class PronunciationTest {
    /**
     * LinkMovementMethod.getInstance() hands out one instance on Android; Robolectric's shadow
     * makes a new one per call, on which the sentence view's setText would call itself forever.
     */
    @Implements(LinkMovementMethod.class)
    public static class SingleLinkMovementMethod {
        private static MovementMethod instance;

        @Implementation
        protected static MovementMethod getInstance() {
            if (instance == null) instance = new LinkMovementMethod();
            return instance;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        ConversationStub.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up
        AppContextHolder.setContext(app);
        PreferenceStore.getInstance(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
    public void aSentenceIsReadRatedAndSummedUp() throws Exception {
        Intent open = new Intent(app, PronunciationTestHomeActivity.class).putExtra("function_type", 1);
        PronunciationTestHomeActivity home = Robolectric.buildActivity(PronunciationTestHomeActivity.class, open).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        View daily = this.<List<View>>field(home, "typeViews").get(0);
        daily.findViewById(R.id.iv_type_item).performClick();
        Intent titlesIntent = next(home);
        assertEquals("日常生活", titlesIntent.getStringExtra("type"));
        PronunciationTitlesActivity titles = start(PronunciationTitlesActivity.class, titlesIntent);

        // the category's conversations from the service
        RecyclerView list = titles.findViewById(R.id.rv_conversation);
        waitUntil("titles", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("问路", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_cn)).getText().toString());
        list.getChildAt(0).performClick();
        PronunciationTestActivity test = start(PronunciationTestActivity.class, next(titles));

        // hold the record button of the first sentence for a second and a half
        RecyclerView sentences = test.findViewById(R.id.rv_conversation);
        waitUntil("sentences", () -> sentences.getChildCount() > 0);
        assertEquals("Excuse me, where is the bank?",
                ((TextView) sentences.getChildAt(0).findViewById(R.id.tv_sentence)).getText().toString());
        View record = sentences.getChildAt(0).findViewById(R.id.iv_record);
        touch(record, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        touch(record, MotionEvent.ACTION_UP);

        // the sentence gets the service's rating
        TextView score = sentences.getChildAt(0).findViewById(R.id.tv_score);
        waitUntil("rating", () -> !"-1".equals(score.getText().toString()) && score.getText().length() > 0);
        int rated = Integer.parseInt(score.getText().toString());
        assertTrue("a voiced reading scores", rated > 0);

        // finishing shows the average of the rated sentences
        sentences.scrollToPosition(sentences.getAdapter().getItemCount() - 1);
        waitUntil("finish button", () -> test.findViewById(R.id.btn_finish) != null);
        test.findViewById(R.id.btn_finish).performClick();
        PronunciationTestResultActivity result = start(PronunciationTestResultActivity.class, next(test));
        assertEquals(rated, result.getIntent().getIntExtra("score", -1));
        RecyclerView rows = result.findViewById(R.id.rv_result);
        waitUntil("result", () -> rows.getChildCount() > 0);
        assertEquals(String.valueOf(rated), ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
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
