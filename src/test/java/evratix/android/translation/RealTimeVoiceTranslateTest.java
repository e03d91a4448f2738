/*
 * Checks real-time voice translation end to end. setUp writes a Chinese transcript to a temp file,
 * points speech.transcript at it, switches ScreenSteps to its tone microphone and registers this
 * instance on the default EventBus, all undone in tearDown. The test holds the record control with
 * VoiceTranslateScreenTest.holdToSpeak and waits for the stub's translation. It then checks how
 * the play icon is drawn, taps go-to-result and inspects the single TranslateResultEvent collected
 * by onResult.
 */
package evratix.android.translation;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import evratix.android.ScreenSteps;
import evratix.android.activity.R;
import evratix.android.dictionary.TranslateResultEvent;
import evratix.android.module.voicetranslate.activity.RealTimeVoiceTranslateActivity;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Real-time voice translation: a held record button records Robolectric's microphone, the
 * recogniser stand-in hears the transcript handed beside the recording into the editable text, the
 * stub translates it, and "go to result" posts the text with its languages.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeVoiceTranslateTest {
    private File transcript;
    /**
     * Filled by onResult; exactly one event is expected after the go-to-result click.
     */
    private final List<TranslateResultEvent> posted = new ArrayList<>();

    @Subscribe
    public void onResult(TranslateResultEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        transcript = File.createTempFile("utterance", ".txt");
        Files.write(transcript.toPath(), "我喜欢苹果".getBytes(StandardCharsets.UTF_8));
        System.setProperty("speech.transcript", transcript.getPath());
        ScreenSteps.useToneMicrophone();
        // The default bus is one per JVM, so tearDown must unregister or later posts would reach
        // this finished test instance; registering needs the @Subscribe method onResult.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("speech.transcript");
        ScreenSteps.clearMicrophone();
        transcript.delete();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons drawn as the device draws them
    public void speechIsRecognisedIntoTheTextAndTranslated() throws Exception {
        RealTimeVoiceTranslateActivity activity = Robolectric.buildActivity(RealTimeVoiceTranslateActivity.class).setup().get();
        final View panel = activity.findViewById(R.id.sttlayout_valnevia);
        View button = null;
        // Scans the panel's children and keeps the last one of the voice-line panel type as the
        // control to hold.
        for (int i = 0; i < ((android.view.ViewGroup) panel).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) panel).getChildAt(i);
            if (child instanceof com.microsoft.translating.defaulttranslator.widget.waveview.XIVoiceLinePanel) button = child;
        }
        // The panel itself is passed as owner, since holdToSpeak reads the recognizer field from
        // that object.
        VoiceTranslateScreenTest.holdToSpeak(button, panel);

        final TextView result = activity.findViewById(R.id.xi_tv_result_translate);
        ScreenSteps.waitUntil("the translation", () -> result.getText().length() > 0);
        assertEquals("我喜欢苹果", ((TextView) activity.findViewById(R.id.xi_et_voiceresult)).getText().toString());
        assertEquals("I like apple", result.getText().toString());
        View play = activity.findViewById(R.id.xi_iv_voiceplay);
        // More than a twentieth of the icon's pixels must differ from white; for a 100x100 icon
        // that is over 500 pixels.
        assertTrue(ScreenSteps.pixelsStandingOut(play, Color.WHITE) > play.getWidth() * play.getHeight() / 20);

        activity.findViewById(R.id.xi_iv_gotoresult).performClick();
        // Checked straight after the click with no looper idle, so the event must be posted and
        // the activity finished inside the click handling.
        assertEquals(1, posted.size());
        assertEquals("zh-CHS", posted.get(0).getSourceLanguage());
        assertEquals("en", posted.get(0).getTargetLanguage());
        assertEquals("我喜欢苹果", posted.get(0).getText());
        assertTrue(activity.isFinishing());
    }
}
