/*
 * Robolectric tests for the shake screen. A shake is faked by sending two accelerometer readings
 * 200 ms apart, and the intent the screen starts is followed into the screen it opens. The random
 * picks of the application's ShakeStartAssistant are pinned by reaching its pool arrays through
 * reflection and filling them with one pool. Tests that need server data install the stub servers
 * themselves. The word challenge manager is reset so each test starts with a new one. A radio test
 * cross-checks the article the player shows against every source's article list.
 */
package evratix.android.module.personalization;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.personalization.activity.SettingActivity;
import evratix.android.personalization.activity.ShakingActivity;
import evratix.android.wordlist.activity.WordlistDetailedpageActivity;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.ux.assist.ShakeStartAssistant;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.Article;
import com.garvirex.bingradio.tools.HttpUtil;
import stubserver.AllStubs;
import stubserver.QuizStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.nextResolved;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.waitOnLooper;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * With the word list chosen, a shake opens a built-in word list; a word tapped there opens its
     * look-up.
     */
    @Test
    public void shakeOpensTheChosenWordList() throws Exception {
        // A currentchoose of 0 selects the word list, per this test's description.
        ShakingActivity shaking = shakingScreen(new Intent().putExtra("currentchoose", 0));
        // next returns the intent the shake made the screen start, which must mark the list as
        // built in.
        Intent wordList = next(shake(shaking));
        assertTrue(wordList.getBooleanExtra("IsBuiltIn", false));
        WordlistDetailedpageActivity detail = start(WordlistDetailedpageActivity.class, wordList);
        ListView words = detail.findViewById(R.id.wordlist_detaillist);
        // Clicks the first row, using a row view built from the list's own adapter.
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        Intent lookUp = next(detail);
        assertEquals(LEXSecondaryActivity.class.getName(), lookUp.getComponent().getClassName());
        // The look-up must query the headword of the first item in the list.
        assertEquals(((valnevia.android.wordlist.obj.WordUnit) words.getItemAtPosition(0)).getHeadWord(), lookUp.getStringExtra("query"));
    }

    /**
     * With the word challenge or oral English chosen, a shake opens the questions of the pool it
     * picks at random, whichever that is: each pool of the shake's lists is made its only pick in
     * turn, and its round shows as many questions as one round reads.
     */
    @Test
    public void everyPoolThatAShakePicksOpensItsQuestions() throws Exception {
        // This class has no @Before, so the tests that need the stubs install them here.
        AllStubs.install();
        newManager();
        ShakingActivity shaking = shakingScreen(new Intent());
        ComponentCommunicationUtility listeners = ComponentCommunicationUtility.getInstance();

        // Choosing the challenge row first makes the shake go through the challenge listener.
        shaking.findViewById(R.id.ll_shake_challenge).performClick();
        // picks returns the assistant's live array, so writing into it changes what the shake
        // picks.
        String[] challenges = picks(listeners.onShakingChallenge, "mChallengeLevel");
        // A copy is iterated because Arrays.fill overwrites the original. Filling every slot with
        // one pool makes the random pick land on that pool.
        for (String pool : challenges.clone()) {
            Arrays.fill(challenges, pool);
            // A word challenge round shows 20 questions; an oral English round, below, shows 5.
            shakeOpens(shaking, pool, evratix.android.module.wordchallenge.activity.QuestionsActivity.class, R.id.vp_questions, 20);
        }
        shaking.findViewById(R.id.ll_shake_oral).performClick();
        String[] orals = picks(listeners.onShakingOral, "mOralEnglishLevel");
        for (String pool : orals.clone()) {
            Arrays.fill(orals, pool);
            shakeOpens(shaking, pool, evratix.android.module.oralenglish.activity.QuestionsActivity.class, R.id.vp_sl_questions, 5);
        }
    }

    /**
     * A round that a shake starts knows its pool by name only and sends its result with an empty pool
     * title: submitted unanswered, it shows its result and the quiz service takes it in the pool of its
     * questions, for the word challenge and oral English.
     */
    @Test
    public void aRoundThatAShakeStartsIsTakenWhenSubmitted() throws Exception {
        AllStubs.install();
        newManager();
        ShakingActivity shaking = shakingScreen(new Intent());
        ComponentCommunicationUtility listeners = ComponentCommunicationUtility.getInstance();
        shaking.findViewById(R.id.ll_shake_challenge).performClick();
        // Fills every pick with CET4, so the shake has to start a CET4 round.
        Arrays.fill(picks(listeners.onShakingChallenge, "mChallengeLevel"), "CET4");
        submitAtOnce(start(evratix.android.module.wordchallenge.activity.QuestionsActivity.class, nextResolved(shake(shaking))),
                evratix.android.module.wordchallenge.activity.RoundFinishActivity.class, "CET4");
        shaking.findViewById(R.id.ll_shake_oral).performClick();
        // Likewise pins oral English to a single pool.
        Arrays.fill(picks(listeners.onShakingOral, "mOralEnglishLevel"), "小学");
        submitAtOnce(start(evratix.android.module.oralenglish.activity.QuestionsActivity.class, nextResolved(shake(shaking))),
                evratix.android.module.oralenglish.activity.RoundFinishActivity.class, "小学");
    }

    /** Submits the round of {@code questions} at once, confirming, and checks its result screen and upload. */
    private static void submitAtOnce(android.app.Activity questions, Class<? extends android.app.Activity> result, String pool) throws Exception {
        // The number of rounds uploaded so far; the new upload is expected at exactly this index.
        int before = QuizStub.ROUND_POOLS.size();
        questions.findViewById(R.id.ll_sl_submit).performClick();
        // Submitting asks for confirmation; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView description = start(result, nextResolved(questions)).findViewById(R.id.tv_roundDescription);
        // Waits for the result text that shows the round was scored.
        waitUntil(pool + " result", () -> description.getText().toString().contains("战胜了全国"));
        waitUntil(pool + " upload", () -> QuizStub.ROUND_POOLS.size() > before);
        // The upload must name the pool of the questions, even though the round's pool title was
        // empty.
        assertEquals(pool, QuizStub.ROUND_POOLS.get(before));
    }

    /** The manager keeps the context of its first caller; a test starts from a new one. */
    private static void newManager() throws Exception {
        Field instance = WordChallengeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance field, so the next getInstance call builds a manager with
        // this test's context.
        instance.set(null, null);
    }

    /** The list {@code field} of pools that the application's ShakeStartAssistant (behind {@code listener}) picks from. */
    private static String[] picks(Object listener, String field) throws Exception {
        // The listener is an anonymous class; val$shake is the field holding its captured local
        // shake, the ShakeStartAssistant.
        Field assistant = listener.getClass().getDeclaredField("val$shake");
        assistant.setAccessible(true);
        Field list = ShakeStartAssistant.class.getDeclaredField(field);
        list.setAccessible(true);
        // The array itself is returned, not a copy, so callers' writes reach the assistant.
        return (String[]) list.get(assistant.get(listener));
    }

    /** Shakes the phone and checks that the questions screen opens with {@code count} questions of the pool. */
    private static void shakeOpens(ShakingActivity shaking, String pool,
            Class<? extends android.app.Activity> screen, int pager, int count) throws Exception {
        // Each shake starts the screen from a freshly resolved intent, and the pager is read from
        // that screen.
        ViewPager questions = start(screen, nextResolved(shake(shaking))).findViewById(pager);
        // On failure, the message names the pool being tried.
        assertEquals(pool, count, questions.getAdapter().getCount());
        TextView headword = questions.getChildAt(0).findViewById(R.id.dict_wordText);
        // The first page must show a non-empty headword.
        assertFalse(pool, headword.getText().toString().isEmpty());
    }

    /** The settings hub's sign-in row opens the word lists with a sync, which asks a signed-out user to sign in. */
    @Test
    public void signInOpensTheWordListsWithASync() throws Exception {
        // As in the settings hub tests, SettingUtility.getInstance is called before the hub is
        // built.
        evratix.android.personalization.SettingUtility.getInstance(RuntimeEnvironment.getApplication());
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.tv_signin).performClick();

        Intent wordLists = next(hub);
        // The sync flag travels as the string "true", not as a boolean extra.
        assertEquals("true", wordLists.getStringExtra("sync"));
        WordlistHomepageActivity home = start(WordlistHomepageActivity.class, wordLists);
        // Opened with a sync while signed out, the word list home must go straight on to the
        // sign-in screen.
        assertEquals(loginActivity.class.getName(), next(home).getComponent().getClassName());
    }

    /**
     * With the radio chosen, a shake plays an article at a random position (0-49) of one of its three
     * sources: the player shows the article, whichever the shake picked, under the name of its source;
     * each source serves 50.
     */
    @Test
    public void shakePlaysTheRadioArticleItLandsOn() throws Exception {
        AllStubs.install();
        // Every source the player opens gets an 8000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        bindRadioService();
        ShakingActivity shaking = shakingScreen(new Intent().putExtra("currentchoose", 3)); // 3: the radio
        PlayActivity player = start(PlayActivity.class, next(shake(shaking)));
        TextView title = player.findViewById(R.id.article_title_view_play);
        waitOnLooper("the article's title", () -> title.getText().length() > 0);

        Map<String, String> sourceOfTitle = new HashMap<>();
        String[] names = {"CRI深度报道", "CRI每日新闻", "美音慢速英语"}; // ShakeStartAssistant.mRadioType
        int[] ids = {1, 2, 4}; // ShakeStartAssistant.mRadioID
        for (int i = 0; i < ids.length; i++) {
            // Each source's list is fetched from the stub by appending its id to
            // HttpUtil.articleURL.
            ArrayList<Article> articles = HttpUtil.getHttpRequest(HttpUtil.articleURL + ids[i], HttpUtil.TYPE_ARTICLE);
            // At least 50 articles are needed, so that every position the shake can land on (0–49)
            // exists.
            assertTrue(ids[i] + ": " + articles.size(), articles.size() >= 50);
            // Maps each title to its source's name; if two sources share a title, the later source
            // wins.
            for (Article a : articles) sourceOfTitle.put(a.getArticleTitle(), names[i]);
        }
        // The header must show the name of the source that owns the displayed title.
        assertEquals(title.getText().toString(), sourceOfTitle.get(title.getText().toString()),
                ((TextView) player.findViewById(R.id.tv_navi_header)).getText().toString());
    }

    /** The shake screen started by {@code intent} on a phone with an accelerometer. */
    private static ShakingActivity shakingScreen(Intent intent) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen is set up, so the screen can find it when
        // it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return Robolectric.buildActivity(ShakingActivity.class, intent).setup().get();
    }

    /** Shakes the phone under the shake screen {@code shaking}. */
    private static ShakingActivity shake(ShakingActivity shaking) throws InterruptedException {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A resting reading first, so the reading of 80 on every axis sent 200 ms later registers
        // as a jump.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
        // The listener takes samples at least 100 ms apart, by the wall clock.
        Thread.sleep(200);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {80, 80, 80}).build());
        // Returns the same screen, so the call can feed next or nextResolved directly.
        return shaking;
    }
}
