package evratix.android.module.personalization;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.personalization.activity.SettingActivity;
import evratix.android.personalization.activity.ShakingActivity;
import evratix.android.wordlist.activity.WordlistDetailedpageActivity;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.Article;
import com.garvirex.bingradio.tools.HttpUtil;
import stubserver.AllStubs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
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
        final Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ShakingActivity shaking = Robolectric.buildActivity(ShakingActivity.class,
                new Intent().putExtra("currentchoose", 0)).setup().get();

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
        // The listener takes samples at least 100 ms apart, by the wall clock.
        Thread.sleep(200);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {80, 80, 80}).build());

        Intent wordList = next(shaking);
        assertTrue(wordList.getBooleanExtra("IsBuiltIn", false));
        WordlistDetailedpageActivity detail = start(WordlistDetailedpageActivity.class, wordList);
        ListView words = (ListView) detail.findViewById(R.id.wordlist_detaillist);
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        Intent lookUp = next(detail);
        assertEquals(LEXSecondaryActivity.class.getName(), lookUp.getComponent().getClassName());
        assertEquals(((valnevia.android.wordlist.obj.WordUnit) words.getItemAtPosition(0)).getHeadWord(), lookUp.getStringExtra("query"));
    }

    /** The settings hub's sign-in row opens the word lists with a sync, which asks a signed-out user to sign in. */
    @Test
    public void signInOpensTheWordListsWithASync() throws Exception {
        evratix.android.personalization.SettingUtility.getInstance(RuntimeEnvironment.getApplication());
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.tv_signin).performClick();

        Intent wordLists = next(hub);
        assertEquals("true", wordLists.getStringExtra("sync"));
        WordlistHomepageActivity home = start(WordlistHomepageActivity.class, wordLists);
        assertEquals(loginActivity.class.getName(), next(home).getComponent().getClassName());
    }

    /**
     * With the radio chosen, a shake plays an article at a random position (0-49) of one of its three
     * sources: the player shows the article, whichever the shake picked; each source serves 50.
     */
    @Test
    public void shakePlaysTheRadioArticleItLandsOn() throws Exception {
        AllStubs.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        bindRadioService();
        PlayActivity player = start(PlayActivity.class, next(shaken(3))); // 3: the radio
        TextView title = player.findViewById(R.id.article_title_view_play);
        waitOnLooper("the article's title", () -> title.getText().length() > 0);

        Set<String> titles = new HashSet<>();
        for (int source : new int[] {1, 2, 4}) { // ShakeStartAssistant.mRadioID
            ArrayList<Article> articles = HttpUtil.getHttpRequest(HttpUtil.articleURL + source, HttpUtil.TYPE_ARTICLE);
            assertTrue(source + ": " + articles.size(), articles.size() >= 50);
            for (Article a : articles) titles.add(a.getArticleTitle());
        }
        assertTrue(title.getText().toString(), titles.contains(title.getText().toString()));
    }

    /** The shake screen with the module {@code choice} chosen, after a shake. */
    private static ShakingActivity shaken(int choice) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakingActivity shaking = Robolectric.buildActivity(ShakingActivity.class,
                new Intent().putExtra("currentchoose", choice)).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
        // The listener takes samples at least 100 ms apart, by the wall clock.
        Thread.sleep(200);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {80, 80, 80}).build());
        return shaking;
    }
}
