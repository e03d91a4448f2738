/*
 * Robolectric tests of the older main screen's look-up against the stub dictionary service. setUp
 * installs the stubs, binds the radio service and makes a connected Wi-Fi network the active one,
 * so the screen sees itself online. Each test types a word through search() and then polls the
 * result views with waitOnLooper, since the answer arrives asynchronously. The tests cover the
 * definitions and sentences, the no-result page with words of like spelling shown after a known
 * word, and the loading sign after the headword sound is tapped.
 */
package valnevia.android.frame;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older main screen's look-up (DictFrame and QuerySearchProxy) against the older XML service of the dictionary stub. */
@RunWith(RobolectricTestRunner.class)
public class DictFrameTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Installed before any activity is built, so that the screen's first request already
        // reaches the stubs.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        bindRadioService();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, subtype 0, available true and
        // state CONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type info and the active network are set, so code asking for Wi-Fi by type
        // and code asking for the active network both see it as connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @Test
    public void searchShowsTheServiceDefinitionsAndSentences() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main, "run");

        View engChi = main.findViewById(R.id.dict_engChiContent);
        waitOnLooper("definitions", () -> texts(engChi).contains("经营"));
        View sentences = main.findViewById(R.id.dict_sentsContent);
        // The sentences view fills separately from the definitions, so each one gets its own wait.
        waitOnLooper("sentences", () -> texts(sentences).contains("这个程序在任何电脑上都能运行。"));
        assertTrue(texts(main.findViewById(R.id.dict_engEngContent)).contains("move fast on foot"));
        // The page reads from the headword down: word and pronunciation, then the forms and definitions.
        String page = texts(main.findViewById(R.id.dict_scrollView));
        // The page text is passed as the failure message, so a failed check prints what the scroll
        // view held; the index comparison requires the inflected forms to come before the first
        // Chinese definition.
        assertTrue(page, page.startsWith("run\nUS:[rʌn]") && page.indexOf("ran  running") < page.indexOf("经营"));
    }

    @Test
    public void anUnknownWordAfterAKnownOneShowsOnlyTheWordsOfLikeSpelling() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View result = main.findViewById(R.id.resultframe);
        search(main, "run");
        waitOnLooper("definitions", () -> texts(result).contains("经营"));

        search(main, "helo");
        waitOnLooper("words of like spelling", () -> texts(result).contains("hello\nhelp"));
        // The exact string checks that the result frame holds only the not-found page, so none of
        // the earlier word's content may be left behind.
        assertEquals("很抱歉...\n未找到\"helo\"的相关结果。\n您要找的是不是：\nhello\nhelp\nhold\nWeb search\n", texts(result));
    }

    @Test
    public void aHeadwordSoundThatCannotBePlayedLeavesNoLoadingSign() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search(main, "run");
        View sound = main.findViewById(R.id.dict_proButton);
        waitOnLooper("the sound button", sound::isShown);
        sound.performClick();
        View loading = main.findViewById(R.id.dict_title_loading_frame);
        // Passes as soon as the loading frame is hidden; if it stays shown, waitOnLooper gives up
        // after its own limit.
        waitOnLooper("the loading sign to go", () -> !loading.isShown());
    }

    /** Types the word in the main screen's search field and taps search. */
    private static void search(MainActivity main, String word) {
        ((EditText) main.findViewById(R.id.main_wordInput)).setText(word);
        // The text is set before the click, because the search button takes its word from this
        // field.
        main.findViewById(R.id.main_searchBtn).performClick();
    }

    
    
    }
