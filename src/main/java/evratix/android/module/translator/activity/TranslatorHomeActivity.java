/*
 * Runs a two-way voice translation screen. Two spinners pick a language pair, and holding either
 * voice button records speech. On release, the speech is sent with the speaker's locale code to a
 * background task whose result goes to a callback. The first button translates source to target,
 * and the second translates the reverse. Past translations are loaded from a private file when
 * views are built, shown through a list adapter, and written back to the same file on every pause,
 * while lifecycle hooks report page and click events to analytics loggers.
 */
package evratix.android.module.translator.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.translator.adapter.SessionAdapter;
import evratix.android.module.speech.SpeechRecorder;
import evratix.android.module.translate.TranslateExporter;
import evratix.android.module.translate.parser.TranslateItemParser;
import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translate.request.TranslateType;
import evratix.android.module.translator.session.SpeechClient;
import evratix.android.util.EventTracker;
import evratix.android.util.NetworkUtils;
import evratix.android.utility.NetworkUtil;

import valnevia.android.instrumentation.LoggerWithQuasar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class TranslatorHomeActivity extends BaseActivity {

    private LinearLayout topBar;

    private LinearLayout backLayout;

    private Spinner sourceSpinner;

    private Spinner targetSpinner;

    Button voiceInputButton1;

    Button voiceInputButton2;

    ProgressBar thinkingProgressBar1;

    ProgressBar thinkingProgressBar2;

    private ListView sessionListView;
    /**
     * Shared by the adapter and saveSessionRecords; loadSessionRecords never returns null, so this
     * is always a list, possibly empty.
     */
    List<TranslateItem> sessionRecords;
    SessionAdapter sessionAdapter;

    ProgressBar progressBar;

    private SpeechRecorder recorder;
    private SoundPool soundPool;
    /**
     * Holds display names only after initViews strips each entry; positions still match the
     * resource array that getSourceLocale and getTargetLocale index.
     */
    String[] localeNames;
    SpeechClient speechClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translatorhome);
        // VoiceTouchListener also creates one lazily if this is null.
        recorder = new SpeechRecorder();
        initSounds();
        initViews();
        initListeners();
        EventTracker.logEvent(null, this, EventTracker.TRANSLATOR_HOME);
    }

    protected void onStart() {
        super.onStart();

        LoggerWithQuasar.getInstance().onStart(this);
        LoggerWithQuasar.getInstance().addClickEvent("voiceTranStart");
    }

    protected void onStop() {
        super.onStop();

        LoggerWithQuasar.getInstance().addClickEvent("voiceTranFinish");
        LoggerWithQuasar.getInstance().onStop();
    }

    private void initViews() {
        topBar = (LinearLayout) findViewById(R.id.translator_topBar);
        backLayout = (LinearLayout) topBar.findViewById(R.id.ll_translator_back);
        sourceSpinner = (Spinner) findViewById(R.id.sp_localeSource);
        targetSpinner = (Spinner) findViewById(R.id.sp_localeTarget);
        voiceInputButton1 = (Button) findViewById(R.id.btn_voice_input1);
        voiceInputButton2 = (Button) findViewById(R.id.btn_voice_input2);
        thinkingProgressBar1 = (ProgressBar) findViewById(R.id.pb_thinking1);
        thinkingProgressBar2 = (ProgressBar) findViewById(R.id.pb_thinking2);
        sessionListView = (ListView) findViewById(R.id.lv_session_items);
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Uses the same file name as saveSessionRecords, so records written on pause come back
        // here on the next visit; it must run before the adapter is built.
        sessionRecords = loadSessionRecords("sessionRecord");
        sessionAdapter = new SessionAdapter(this, sessionRecords);
        sessionListView.setAdapter(sessionAdapter);
        speechClient = new SpeechClient(new SpeechClientCallback(this));

        // entries are "display name;locale code"; the spinners show only the name
        localeNames = this.getResources().getStringArray(R.array.translator_locale);
        // Overwrites each element in place with the text before the first ';'; an entry without
        // ';' stays whole.
        for (int i = 0; i < localeNames.length; i++)
            localeNames[i] = localeNames[i].split(";")[0];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_main, localeNames);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // Both spinners share one adapter, so a position means the same locale in either.
        targetSpinner.setAdapter(adapter);
        sourceSpinner.setAdapter(adapter);
        // The source starts at the second locale while the target keeps position 0, so the two
        // differ on first launch.
        sourceSpinner.setSelection(1);
    }

    private void initListeners() {
        backLayout.setOnClickListener(new BackClickListener(this));
        targetSpinner.setOnItemSelectedListener(new TargetLocaleSelectedListener(this));
        sourceSpinner.setOnItemSelectedListener(new SourceLocaleSelectedListener(this));
    }

    public String getSourceLocale() {
        int selectionIndex = sourceSpinner.getSelectedItemPosition();
        // Returns the full "name;code" entry at the selected position, not the stripped display
        // name; callers split off the code, so an entry like "English;en" yields "en" at index 1.
        return getResources().getStringArray(R.array.translator_locale)[selectionIndex];
    }

    public String getTargetLocale() {
        int pos = targetSpinner.getSelectedItemPosition();
        return getResources().getStringArray(R.array.translator_locale)[pos];
    }

    private void initSounds() {
        // Allows up to 10 streams at once on the system audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);

        soundPool.load(this, R.raw.recording_start, 1);
        soundPool.load(this, R.raw.recording_end, 1);
    }


    /**
     * The sound is a SoundPool sound ID, played at full left and right volume, priority 0, no loop
     * and normal rate.
     */
    private void playSound(int sound) {
        soundPool.play(sound, 1, 1, 0, 0, 1);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TranslatorHomeActivity");
    }

    protected void onPause() {
        // Saved before super.onPause so the file matches what the screen showed when it left the
        // foreground.
        saveSessionRecords();
        super.onPause();
        MobclickAgent.onPageEnd("TranslatorHomeActivity");
    }

    private void saveSessionRecords() {
        try {
            // getDir returns the private directory, and each save replaces the file's contents;
            // any exception is only printed.
            File file = getDir("translatorDir", MODE_PRIVATE);
            File saveFile = new File(file.getAbsolutePath(), "sessionRecord");
            FileOutputStream outputStream = new FileOutputStream(saveFile);
            TranslateExporter.writeTranslateItems(sessionRecords, outputStream);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<TranslateItem> loadSessionRecords(String file) {
        List<TranslateItem> items = null;
        File dirsFile = getDir("translatorDir", MODE_PRIVATE);
        File saveFile = new File(dirsFile.getAbsolutePath(), file);
        // A missing file yields an empty list. If opening or parsing throws, the trace is printed
        // and the list is empty too.
        if (!saveFile.exists())
            items = new LinkedList<TranslateItem>();
        else {
            try {
                InputStream inputStream = new FileInputStream(saveFile);
                items = TranslateItemParser.parseTranslateItems(inputStream);
                inputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return items != null ? items : new LinkedList<TranslateItem>();
    }

    Handler handler = new TranslatorHandler(this);

    /**
     * Holds the direction of the current recording: each successful press sets it to VISITOR or
     * GUIDE, and it is COMMON until then.
     */
    TranslateType mode = TranslateType.COMMON;

    /**
     * Push-to-talk handler: a press starts recording in its button's direction, and a release
     * stops it and sends the audio. The locales chosen on press are kept in fields for the
     * release.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        String sourceLocale = null;
        String targetLocale = null;

        TranslatorHomeActivity activity() {
            return TranslatorHomeActivity.this;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Recreated on demand so a touch still has a recorder if the field was cleared.
            if (recorder == null) {
                recorder = new SpeechRecorder();
            }

            int height = 0;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (NetworkUtils.getNetworkType(TranslatorHomeActivity.this) == NetworkUtil.NETWORK_NONE) {
                        // With no network, recording never starts; this break leaves the switch,
                        // and sourceLocale keeps whatever the last successful press set.
                        handler.sendEmptyMessage(TranslatorHandler.MSG_NO_NETWORK);
                        break;
                    }
                    // Sound ID 1; initSounds loads recording_start first.
                    playSound(1);
                    // Button 1 listens in the source locale and translates to the target; button 2
                    // swaps them. With source English and target French, button 2 listens for
                    // French and translates to English.
                    if (view.getId() == R.id.btn_voice_input1) {
                        mode = TranslateType.VISITOR;
                        sourceLocale = getSourceLocale();
                        targetLocale = getTargetLocale();
                    } else {
                        mode = TranslateType.GUIDE;
                        sourceLocale = getTargetLocale();
                        targetLocale = getSourceLocale();
                    }

                    view.setPressed(true);
                    // The height is read before the drawables are cleared and set back after, so
                    // the button keeps its size while the progress bar shows.
                    height = view.getHeight();
                    ((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ((Button) view).setHeight(height);
                    if (view.getId() == R.id.btn_voice_input1) {
                        thinkingProgressBar1.setVisibility(View.VISIBLE);
                    } else {
                        thinkingProgressBar2.setVisibility(View.VISIBLE);
                    }
                    recorder.startRecording();

                    EventTracker.logEvent("Start", TranslatorHomeActivity.this, EventTracker.TRANSLATOR_VOICE);
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends without stopping or sending if the network is gone, or if no press has
                    // yet reached the locale choice and sourceLocale is still null.
                    if (NetworkUtils.getNetworkType(TranslatorHomeActivity.this) == NetworkUtil.NETWORK_NONE || sourceLocale == null) {
                        break;
                    }
                    view.setPressed(false);
                    // Sound ID 2, matching recording_end, which is loaded second.
                    playSound(2);
                    recorder.stopRecording();
                    EventTracker.logEvent("Stop", TranslatorHomeActivity.this, EventTracker.TRANSLATOR_VOICE);
                    // Runs the recorded audio with the locale code after ';' in sourceLocale on
                    // the shared thread pool; the outcome goes to TranslationResultCallback, built
                    // with this listener, which exposes the activity through activity().
                    com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool.getInstance().execute(new com.microsoft.bing.a.b_2(recorder.getRecordedData(), sourceLocale.split(";")[1]), new TranslationResultCallback(this));
                    break;

                default:
                    break;
            }
            // Always consumes the event, so the release that follows a press is delivered to this
            // listener.
            return true;
        }
    }
}
