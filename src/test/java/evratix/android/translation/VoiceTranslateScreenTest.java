/*
 * Covers the voice translation screen opened from the home page's translate tab. setUp publishes a
 * Chinese transcript through speech.transcript, switches ScreenSteps to its tone microphone,
 * grants RECORD_AUDIO and empties the language-history and voice-translation tables. Helpers open
 * the screen from home, pick a language from the bottom sheet and hold the record control until
 * the recogniser has heard audio; holdToSpeak(View, Object) is also used by
 * RealTimeVoiceTranslateTest. The tests check the shown, stored and spoken result, the target
 * sheet's offers with the remembered pick, and the case with no transcript.
 */
package evratix.android.translation;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import evratix.android.ScreenSteps;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.TranslateHistoryManager;
import evratix.android.fragment.TranslateFragment;
import evratix.android.module.voicetranslate.activity.TranslateFullScreenActivity;
import evratix.android.module.voicetranslate.activity.VoiceTranslateActivity;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.module.voicetranslate.entity.VoiceTranslateDao;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.utility.HashUtils;
import evratix.greendao.GreenDaoHelper;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice translation from the home page's translate tab, from Chinese to English at first:
 * a held record button records Robolectric's microphone, the recogniser stand-in hears the
 * transcript handed beside the recording, and the stub's translation is shown and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslateScreenTest {
    private File transcript;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        transcript = File.createTempFile("utterance", ".txt");
        Files.write(transcript.toPath(), "我喜欢苹果".getBytes(StandardCharsets.UTF_8));
        System.setProperty("speech.transcript", transcript.getPath());
        ScreenSteps.useToneMicrophone();
        // Granted up front so permission checks for recording pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the app's database session lives as long as the JVM
        GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().deleteAll();
        // Both tables are emptied so the first test sees the default Chinese-to-English pair and
        // exactly one kept row.
        GreenDaoHelper.getDaoInstance().getVoiceTranslateBeanDao().deleteAll();
    }

    @After
    public void tearDown() {
        System.clearProperty("speech.transcript");
        ScreenSteps.clearMicrophone();
        transcript.delete();
    }

    private static VoiceTranslateActivity openFromHome() throws Exception {
        // index 1 selects the translate tab, whose fragment holds the voice button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("index", 1);
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            // Only the TranslateFragment's voice button is clicked; ScreenSteps then takes the
            // intent that click started from home and brings that screen up.
            if (f instanceof TranslateFragment) {
                ((TranslateFragment) f).getView().findViewById(R.id.btn_translate_voice).performClick();
            }
        }
        return ScreenSteps.start(VoiceTranslateActivity.class, ScreenSteps.nextResolved(home));
    }

    /** Opens the language sheet from {@code label}, lists its rows' names in {@code offered}, taps the last row named {@code name}. */
    private static void pick(VoiceTranslateActivity activity, int label, String name, List<String> offered) throws Exception {
        activity.findViewById(label).performClick();
        final ViewGroup sheet = activity.findViewById(R.id.bottomSheet);
        ScreenSteps.waitUntil("the language sheet", () -> sheet.findViewById(R.id.rv_language_history) != null);
        RecyclerView list = sheet.findViewById(R.id.rv_language_history);
        // A RecyclerView creates rows only during layout and nothing lays it out in the test;
        // measuring at 1080x4000 and laying out leaves room to bind every language row before they
        // are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_language_item);
            // Every row's name is collected in order, whether or not it matches.
            if (text != null) offered.add(text.getText().toString());
            if (text != null && name.contentEquals(text.getText())) row = list.getChildAt(i);
        }
        row.performClick();
    }

    /** Holds the record button until the microphone is heard, then lets go. */
    private static void holdToSpeak(final VoiceTranslateActivity activity) throws Exception {
        holdToSpeak(activity.findViewById(R.id.xi_voicelinepanel), activity);
    }

    /** Holds {@code button} until the recogniser that {@code owner} keeps has heard the microphone, then lets go. */
    static void holdToSpeak(View button, final Object owner) throws Exception {
        // The down event starts recording; the up event waits until audio has been heard, so
        // release never comes first.
        ScreenSteps.touch(button, MotionEvent.ACTION_DOWN);
        ScreenSteps.waitUntil("the recording", () -> {
            try {
                // The recognizer is read by field name from owner through ScreenSteps.field, so
                // owner can be the activity or, as in RealTimeVoiceTranslateTest, a panel view; a
                // reflection failure becomes an AssertionError that fails the test.
                com.microsoft.xiaoicesdk.translating.core.base.e.a_2 recognizer = ScreenSteps.field(owner, "recognizer");
                return recognizer != null && recognizer.f() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ScreenSteps.touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons drawn as the device draws them
    public void speechIsRecognisedTranslatedShownAndKept() throws Exception {
        final VoiceTranslateActivity activity = openFromHome();
        // a first visit translates from Chinese to English
        assertEquals("简体中文", ((TextView) activity.findViewById(R.id.tv_language_source)).getText().toString());
        assertEquals("英语", ((TextView) activity.findViewById(R.id.tv_language_target)).getText().toString());

        holdToSpeak(activity);
        final RecyclerView history = activity.findViewById(R.id.rv_translate_history);
        // The history list's adapter appears once a result is shown; the wait ends when it holds
        // exactly one row.
        ScreenSteps.waitUntil("the translation", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);

        // The stored bean carries the recognised text, the stub's translation and the target code
        // en.
        List<VoiceTranslateBean> kept = VoiceTranslateDao.queryAll();
        assertEquals(1, kept.size());
        assertEquals("我喜欢苹果", kept.get(0).getOriginalText());
        assertEquals("I like apple", kept.get(0).getResultText());
        assertEquals("en", kept.get(0).getResultCode());
        // Laid out by hand, as in pick, so row 0 exists as a child view.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 2000);
        View row = history.getChildAt(0);
        assertEquals("我喜欢苹果", ((TextView) row.findViewById(R.id.tv_original)).getText().toString());
        assertEquals("I like apple", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
        // English is read aloud: the row's button fetches the stub's speech
        final File wav = new File(AppDirs.getTranslatorDir("en"), HashUtils.md5UnicodeHash("I like apple") + "tts.wav");
        wav.delete();
        View voice = row.findViewById(R.id.iv_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // on the screen's white, the button shows, as it does on the full screen that the row's magnifier opens
        assertTrue(ScreenSteps.pixelsStandingOut(voice, Color.WHITE) > voice.getWidth() * voice.getHeight() / 10);
        row.findViewById(R.id.iv_magnify).performClick();
        // The magnifier starts TranslateFullScreenActivity; ScreenSteps.next takes that intent
        // from the voice screen and builds the activity.
        View fullVoice = ScreenSteps.start(TranslateFullScreenActivity.class, ScreenSteps.next(activity)).findViewById(R.id.iv_voice);
        // Same check on the full screen: for a 120x120 button, more than 1440 pixels must differ
        // from white.
        assertTrue(ScreenSteps.pixelsStandingOut(fullVoice, Color.WHITE) > fullVoice.getWidth() * fullVoice.getHeight() / 10);
        voice.performClick();
        // A WAV header is 44 bytes, so a longer file holds audio data, and the next line requires
        // the RIFF tag at its start.
        ScreenSteps.waitOnLooper("the speech", () -> wav.length() > 44);
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, StandardCharsets.US_ASCII));

        // the history is shown again on the next visit
        VoiceTranslateActivity again = Robolectric.buildActivity(VoiceTranslateActivity.class).setup().get();
        // A fresh activity reads the stored row back, so the history survives leaving the screen.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_translate_history)).getAdapter().getItemCount());
    }

    @Test
    public void theTargetSheetOffersEveryTargetAndAPickedOneHeadsTheHistory() throws Exception {
        VoiceTranslateActivity activity = Robolectric.buildActivity(VoiceTranslateActivity.class).setup().get();
        List<String> offered = new java.util.ArrayList<>();
        // Opens the target label's sheet, records every offered name and taps the row named 日语.
        pick(activity, R.id.tv_language_target, "日语", offered);
        // the newest target (the default), then all target languages of translator_locale but its first
        assertEquals(java.util.Arrays.asList("英语", "简体中文", "日语", "法语", "德语", "西班牙语", "韩语"), offered);
        assertEquals("日语", ((TextView) activity.findViewById(R.id.tv_language_target)).getText().toString());
        // The pick is stored as the newest target history entry, and a new activity shows it as
        // the current target.
        assertEquals("日语", TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND).get(0).getName());
        VoiceTranslateActivity again = Robolectric.buildActivity(VoiceTranslateActivity.class).setup().get();
        assertEquals("日语", ((TextView) again.findViewById(R.id.tv_language_target)).getText().toString());
    }

    @Test
    public void speechWithoutTranscriptIsNoResultAndKeepsNothing() throws Exception {
        // Cleared before the activity is built, so the recogniser finds no transcript for this
        // utterance.
        System.clearProperty("speech.transcript");
        VoiceTranslateActivity activity = Robolectric.buildActivity(VoiceTranslateActivity.class).setup().get();
        holdToSpeak(activity);
        final String noResult = activity.getString(R.string.voice_translate_no_result);
        // The wait ends on the no-result toast; after it nothing may have been stored.
        ScreenSteps.waitUntil("the no-result message", () -> noResult.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(VoiceTranslateDao.queryAll().isEmpty());
    }
}
