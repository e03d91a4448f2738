/*
 * Plays one oral-English round across the app's screens: selection lists six pools, and the last
 * pool opens QuestionsActivity with five questions. The first answer is recorded by holding the
 * record button while a tone microphone feeds real-time audio, then submitted and scored by the
 * quiz stub. The round is then submitted early, and the finish screen's score is the single score
 * divided by five. A listed word opens its result page, and the ranking percentage shown must
 * reappear on the pool's reopened row. WordChallengeManager's singleton is cleared in setUp and
 * read as the session. The tone microphone set up in setUp is removed in tearDown. servedWav gives
 * Robolectric's player a duration for WAV sources, and pages reads the question pages.
 */
package evratix.android.module.oralenglish;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evratix.android.ScreenSteps;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppContextHolder;
import evratix.android.module.oralenglish.activity.LevelSelectionActivity;
import evratix.android.module.oralenglish.activity.QuestionsActivity;
import evratix.android.module.oralenglish.activity.RoundFinishActivity;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.query.dictionary.AudioPlayer;
import stubserver.AllStubs;
import stubserver.QuizStub;

import static evratix.android.ScreenSteps.clearMicrophone;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.nextResolved;
import static evratix.android.ScreenSteps.resolve;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.touch;
import static evratix.android.ScreenSteps.useToneMicrophone;
import static evratix.android.ScreenSteps.waitOnLooper;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An oral-English round through the screens as the app joins them (level selection, questions
 * with the recorder, round result) against the quiz stub (stubserver.QuizStub), with Robolectric's
 * microphone reading a voice-like tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class OralEnglishTest {
    /**
     * The Robolectric application, used as context for the session, the player and the recording's
     * directory.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up: the context of the toasts
        // and the settings store that the dictionary look-up reads
        AppContextHolder.setContext(app);
        PreferenceStore.getInstance(app);
        // Storage is reported mounted so the recording can be written under the external files
        // directory read below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The null target works only because "instance" is static. Clearing it makes getInstance
        // build a new session, so the counts below belong to this round alone.
        Field instance = WordChallengeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Must be paired with clearMicrophone in tearDown, which runs even when the test fails.
        useToneMicrophone();
    }

    @After
    public void tearDown() {
        clearMicrophone();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sample reading's button drawn as the device draws it
    public void recordedAnswersAreEvaluatedAndTheRoundScored() throws Exception {
        Intent levels = new Intent("valnevia.android.action.spockenlanguage.levelselection");
        // resolve turns the action into an intent with a component, and start builds the selection
        // screen from it.
        LevelSelectionActivity selection = start(LevelSelectionActivity.class, resolve(levels));
        LinearLayout pools = selection.findViewById(R.id.ll_sl_main);
        // every oral-English pool that the app names is listed by its title
        waitUntil("pools", () -> pools.getChildCount() == 6);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pools.getChildCount(); i++) {
            titles.append(((TextView) pools.getChildAt(i).findViewById(R.id.tv_sl_poolName)).getText()).append(' ');
        }
        assertEquals("小学口语 中学口语 大学口语 英语达人 情感专区 绕口令 ", titles.toString());
        assertEquals("英语口语", ((TextView) selection.findViewById(R.id.tv_wordchallenge_title)).getText().toString());
        // Index 5 is the sixth and last row, titled 绕口令 above.
        pools.getChildAt(5).performClick();
        QuestionsActivity questions = start(QuestionsActivity.class, nextResolved(selection));
        WordChallengeManager session = WordChallengeManager.getInstance(app);
        // The session holds the round's questions, and five is the count that the round score is
        // averaged over later.
        assertEquals(5, session.questions.size());

        // the first answer: hold the record button for a second and a half, then submit it
        View page = pages(questions).get(0);
        assertEquals("She sells seashells by the seashore.",
                ((TextView) page.findViewById(R.id.sl_statement)).getText().toString());
        // 示范朗读 shows on the white page and plays the sample reading (Robolectric's player plays
        // a source only when the stubs answer it with a WAV)
        View sample = page.findViewById(R.id.ib_playsampleaudio);
        // More than one twentieth of the button's area must differ from white. For example, more
        // than 500 pixels of a 100 by 100 button, so the button is visibly drawn on the white
        // page.
        assertTrue(ScreenSteps.pixelsStandingOut(sample, Color.WHITE) > sample.getWidth() * sample.getHeight() / 20);
        // The media info provider must be set before the click so the player gets a duration when
        // it opens the sample's source.
        ShadowMediaPlayer.setMediaInfoProvider(OralEnglishTest::servedWav);
        sample.performClick();
        // Reflection failures are rethrown as AssertionError so the wait stops with the cause
        // instead of polling on.
        waitOnLooper("the sample reading", () -> {
            try {
                android.media.MediaPlayer player = ScreenSteps.field(AudioPlayer.getInstance(app), "player");
                return player != null && player.isPlaying();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Stopping the sample keeps its playback out of the recording that follows.
        AudioPlayer.getInstance(app).stop();
        View record = page.findViewById(R.id.rl_recordButton);
        File wav = new File(app.getExternalFilesDir(null), "WavAudio.wav");
        // Held for 1.5 seconds of real time because the tone microphone delivers audio in real
        // time.
        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tl_sp_record_option).getVisibility());
        // 44 bytes is the WAV header length that servedWav also subtracts, so this waits for more
        // than 32000 bytes of audio data in the file.
        waitUntil("recording", () -> wav.length() > 44 + 32000);
        Thread.sleep(300);
        page.findViewById(R.id.ll_submitrecord).performClick();
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        // When a dialog shows after submitting, its positive button is pressed; otherwise the
        // submit goes on without one.
        if (mobile != null && mobile.isShowing()) mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the page shows the stub's score of the recording
        TextView score = page.findViewById(R.id.tv_sentencescore);
        waitUntil("evaluation", () -> score.getText().length() > 0);
        // The last entry of QuizStub.EVALUATIONS is the stub's score for this recording; it must
        // be positive and is also the text shown.
        int evaluated = QuizStub.EVALUATIONS.get(QuizStub.EVALUATIONS.size() - 1);
        assertTrue("a voiced reading scores", evaluated > 0);
        assertEquals(String.valueOf(evaluated), score.getText().toString());
        // Only the one answered question has been evaluated in the session.
        assertEquals(1, session.countEvaluations());

        // submitting with questions left asks first; the round's score averages over all five
        questions.findViewById(R.id.ll_sl_submit).performClick();
        // The early submit asks first, and its positive button confirms ending the round.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoundFinishActivity finish = start(RoundFinishActivity.class, nextResolved(questions));
        // Integer division over all five questions: an evaluated 87 gives 87 / 5 = 17, shown as
        // "17分", with the four unanswered questions adding nothing.
        assertEquals(evaluated / 5 + "分", ((TextView) finish.findViewById(R.id.tv_score)).getText().toString());
        TextView description = finish.findViewById(R.id.tv_roundDescription);
        waitUntil("ranking", () -> description.getText().length() > 0);
        assertTrue(description.getText().toString(), description.getText().toString().contains("分数为" + evaluated / 5 + "分"));

        // a word tapped in the round's word list opens its result page
        ListView words = finish.findViewById(R.id.lv_wordlist);
        // Row 0 is built straight from the adapter, and performItemClick passes that row with
        // position 0 and id 0, so no layout pass is needed.
        View row = words.getAdapter().getView(0, null, words);
        String word = ((TextView) row.findViewById(R.id.tv_headword)).getText().toString();
        words.performItemClick(row, 0, 0);
        Intent result = next(finish);
        assertEquals(LEXSecondaryActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(word, result.getStringExtra("query"));

        // the round is ranked among 绕口令's board (ranking.txt), with its text, on the score that the
        // app ranks it by and the service gave it from its own evaluations; the pool's row keeps it
        Matcher beaten = Pattern.compile("舌头真灵活！我在.*战胜了全国([1-9]\\d*%)的同学").matcher(description.getText());
        assertTrue(description.getText().toString(), beaten.find());
        // Waits for the round's upload; the first value of the last uploaded round must be the
        // same averaged score.
        waitUntil("upload", () -> !QuizStub.ROUNDS.isEmpty());
        assertEquals(evaluated / 5, QuizStub.ROUNDS.get(QuizStub.ROUNDS.size() - 1)[0]);
        // Reopening the selection screen shows whether the pool's row kept the captured
        // percentage, for example "63%", in its score label.
        LinearLayout rows = start(LevelSelectionActivity.class, resolve(levels)).findViewById(R.id.ll_sl_main);
        waitUntil("pools", () -> rows.getChildCount() == 6);
        assertEquals(beaten.group(1), ((TextView) rows.getChildAt(5).findViewById(R.id.tv_sl_score)).getText().toString());
    }

    /** The duration of the source's audio (data bytes over byte rate) when the stubs answer it with a WAV, else none. */
    private static ShadowMediaPlayer.MediaInfo servedWav(DataSource source) {
        // The private "dataSource" string of the DataSource is opened as a URL, and the whole
        // served body is read.
        try (InputStream in = new URL(ScreenSteps.<String>field(source, "dataSource")).openStream()) {
            byte[] wav = in.readAllBytes();
            // Bodies of 44 bytes or fewer, or whose first 12 bytes do not read RIFF, any four
            // characters, then WAVE, get null and so no media info.
            if (wav.length <= 44 || !new String(wav, 0, 12, StandardCharsets.ISO_8859_1).matches("RIFF....WAVE")) return null;
            // The byte rate is the little-endian int at header offset 28. The duration is data
            // bytes times 1000 over it, kept in long by 1000L; for example, 32044 bytes at 32000
            // bytes a second gives 1000 ms.
            int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
        } catch (Exception e) {
            // Any failure, including an unreadable URL or a zero byte rate dividing by zero, gives
            // null.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> pages(QuestionsActivity activity) throws Exception {
        // The activity's private "pages" list is returned as the field holds it, so the views are
        // the ones on screen.
        Field pages = QuestionsActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return (List<View>) pages.get(activity);
    }
}
