/*
 * Presses a translator screen's voice button under Robolectric and then pumps the main looper
 * until recognition, translation and read-aloud results appear. setUp installs the server stubs
 * and gives the app context the test application. It writes the expected utterance to a temporary
 * file, publishes that file's path in the speech.transcript system property and selects the tone
 * microphone. tearDown undoes these three steps so no transcript or microphone setting carries
 * into the next test. Each test builds its own activity, holds the button through speak, and waits
 * in bounded loops or ScreenSteps.waitUntil before asserting.
 */
package evratix.android.translation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import evratix.android.ScreenSteps;
import evratix.android.activity.R;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.translator.activity.TranslatorHomeActivity;
import evratix.android.module.translator.home.TranslatorActivity;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.utility.HashUtils;
import evratix.android.utility.AppContextHolder;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.clearMicrophone;
import static evratix.android.ScreenSteps.useToneMicrophone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A press on the live translator's voice button records from Robolectric's microphone; the
 * recogniser stand-in reads the transcript handed beside the recording, and the stub's translation
 * joins the session list.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslationTest {
    /**
     * Temporary file holding the text that the source column of the session row must show. It is
     * created in each setUp and deleted in each tearDown.
     */
    private File transcript;

    @Before
    public void setUp() throws Exception {
        // Stubs are installed before any activity is built, so requests made during setup already
        // reach them.
        AllStubs.install();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        transcript = File.createTempFile("utterance", ".txt");
        Files.write(transcript.toPath(), "我喜欢苹果".getBytes(StandardCharsets.UTF_8));
        // The file is handed over only through this property, so clearing it, as the no-transcript
        // test does, leaves recognition with nothing to read.
        System.setProperty("speech.transcript", transcript.getPath());
        useToneMicrophone();
    }

    @After
    public void tearDown() {
        System.clearProperty("speech.transcript");
        transcript.delete();
        // Runs after each test, including ones that fail, so a later test never inherits the tone
        // microphone.
        clearMicrophone();
    }

    /** Holds the first voice button 300 ms and lets go. */
    private static void speak(android.app.Activity activity) throws InterruptedException {
        Button speak = activity.findViewById(R.id.btn_voice_input1);
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the UP event is stamped t + 300 to match the real
        // 300 ms sleep between them, so the button is held on the clock as well as in wall time.
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(300);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's icon drawn as the device draws it
    public void aRecordedUtteranceIsRecognisedTranslatedAndKeptInTheSession() throws Exception {
        TranslatorHomeActivity activity = Robolectric.buildActivity(TranslatorHomeActivity.class).setup().get();
        // Robolectric's player plays what it is told is there: the file the read-aloud will write
        String wavPath = AppDirs.getTranslatorDir("en") + "/" + HashUtils.md5UnicodeHash("I like apple") + "tts.wav";
        // The path is the en translator directory plus the MD5 hash of the expected translation
        // and "tts.wav", the same name that the RIFF check below rebuilds. Registering
        // MediaInfo(700, 0), a 700 ms duration with no preparation delay, lets ShadowMediaPlayer
        // prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(wavPath)), new ShadowMediaPlayer.MediaInfo(700, 0));
        // Runs the tasks the activity posted during setup before the press.
        shadowOf(Looper.getMainLooper()).idle();
        speak(activity);

        ListView session = activity.findViewById(R.id.lv_session_items);
        // Polls at most 200 times at 50 ms each, about 10 s, idling the main looper so results
        // posted to it are delivered. The loop leaves as soon as a row exists, and the assertion
        // below fails if none came.
        for (int i = 0; i < 200 && session.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, session.getAdapter().getCount());
        // Reads the row through the adapter, while the icon check below uses the laid-out child,
        // because drawn pixels need a view that was measured and laid out.
        android.view.View row = session.getAdapter().getView(0, null, session);
        assertEquals("我喜欢苹果", ((TextView) row.findViewById(R.id.tv_session_source)).getText().toString());
        assertEquals("I like apple", ((TextView) row.findViewById(R.id.tv_session_target)).getText().toString());
        // the row's read-aloud icon shows on the screen's ground
        android.view.View audio = session.getChildAt(0).findViewById(R.id.iv_session_audio);
        // The cast needs the window background to be a ColorDrawable; any other drawable ends the
        // test with a ClassCastException.
        int ground = ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
        // The icon passes when pixelsStandingOut returns more than a tenth of its area. For a
        // 48×48 icon that is 2304 / 10 = 230 in integer division, so at least 231.
        assertTrue(ScreenSteps.pixelsStandingOut(audio, ground) > audio.getWidth() * audio.getHeight() / 10);

        // the translation is read aloud from the stub's audio
        File wav = new File(AppDirs.getTranslatorDir("en"), HashUtils.md5UnicodeHash("I like apple") + "tts.wav");
        // A non-null player from TtsPlayer marks that read-aloud has begun; the same 10 s bound
        // applies here.
        for (int i = 0; i < 200 && TtsPlayer.getInstance().getMediaPlayer() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first four bytes must be ASCII "RIFF", the header of a WAV file.
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, StandardCharsets.US_ASCII));
        assertTrue(TtsPlayer.getInstance().getMediaPlayer() != null);
    }

    @Test
    public void theOtherTranslatorScreenTranslatesARecognisedUtteranceToo() throws Exception {
        TranslatorActivity activity = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        speak(activity);
        ListView session = activity.findViewById(R.id.lv_session_items);
        ScreenSteps.waitUntil("the translation", () -> ScreenSteps.texts(session).contains("I like apple"));
        // Besides the translation appearing, the thinking indicator must be GONE once the result
        // is shown.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.pb_thinking1).getVisibility());
    }

    @Test
    public void anUtteranceWithoutTranscriptIsAFailedRecognitionAndAddsNothing() throws Exception {
        // Cleared before the activity exists, so the whole run sees no transcript. The test then
        // waits for a toast and expects the failure text and an empty list.
        System.clearProperty("speech.transcript");
        TranslatorHomeActivity activity = Robolectric.buildActivity(TranslatorHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        speak(activity);
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("语音识别失败，请您重新尝试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_session_items)).getAdapter().getCount());
    }

    @Test
    public void theSessionRowsComeBackAfterPausingAndReopeningTheScreen() throws Exception {
        // The same resolved intent opens both instances, so rows shown by the second one can only
        // come from what the first one kept.
        Intent open = ScreenSteps.resolve(new Intent("valnevia.android.activity.translatorhomeactivity"));
        ActivityController<TranslatorHomeActivity> screen = Robolectric.buildActivity(TranslatorHomeActivity.class, open).setup();
        speak(screen.get());
        ListView session = screen.get().findViewById(R.id.lv_session_items);
        ScreenSteps.waitUntil("the translation", () -> ScreenSteps.texts(session).contains("I like apple"));
        // Going through pause, stop and destroy makes the second screen a new instance. Its texts
        // must list the source line and then the target line, each ending in a newline.
        screen.pause().stop().destroy();

        TranslatorHomeActivity again = ScreenSteps.start(TranslatorHomeActivity.class, open);
        assertEquals("我喜欢苹果\nI like apple\n", ScreenSteps.texts(again.findViewById(R.id.lv_session_items)));
    }

    @Test
    public void anUnreadableSavedSessionStillTakesTheNextTranslation() throws Exception {
        File kept = new File(RuntimeEnvironment.getApplication().getDir("translatorDir", Context.MODE_PRIVATE), "sessionRecord");
        // The saved session file holds a source with no target. The screen must still open and
        // take the next translation.
        Files.write(kept.toPath(), "<translateItems><Source>a</Source></translateItems>".getBytes(StandardCharsets.UTF_8));
        TranslatorHomeActivity activity = Robolectric.buildActivity(TranslatorHomeActivity.class).setup().get();
        speak(activity);
        ListView session = activity.findViewById(R.id.lv_session_items);
        ScreenSteps.waitUntil("the translation", () -> ScreenSteps.texts(session).contains("I like apple"));
    }

    @Test
    public void aPressOfflineLetGoOnceTheNetworkIsBackSendsNothing() throws Exception {
        TranslatorHomeActivity activity = Robolectric.buildActivity(TranslatorHomeActivity.class).setup().get();
        android.net.ConnectivityManager cm = activity.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is off only while the press starts: DOWN happens offline, connectivity
        // returns before UP, and the expected no-network toast with no row shows that the
        // press-time state decides.
        shadowOf(cm).setActiveNetworkInfo(null);
        Button speak = activity.findViewById(R.id.btn_voice_input1);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(cm).setActiveNetworkInfo(online);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未检测到网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_session_items)).getAdapter().getCount());
    }
}
