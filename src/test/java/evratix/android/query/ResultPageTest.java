/*
 * Drives ResultPageActivity under Robolectric against the stub servers and checks what it shows in
 * four cases: a known word, an unknown word, a lookup on mobile data, and a second search that
 * must survive leaving and coming back. Each test builds the activity from an Intent whose "query"
 * extra holds the word, so the lookup starts during setup(). The results arrive asynchronously, so
 * each test polls with waitOnLooper until the relevant view appears before reading its text
 * through texts. setUp must run before any activity is built, because stub installation and the
 * faked network state are read by the page's first requests.
 */
package evratix.android.query;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;


import evratix.android.activity.R;
import evratix.android.activity.ResultPageActivity;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older result page (ResultPageActivity) against the older XML service of the dictionary stub. */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {
    /**
     * The Robolectric application, used as the Intent context and as the source of the
     * connectivity service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Installed before any activity exists so that the first lookup already reaches the stubs.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // Every test starts on Wi-Fi; the mobile-data test overrides this before it builds its
        // activity.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Replaces the active network that ConnectivityManager's shadow reports with a connected,
     * available NetworkInfo of the given type and subtype 0.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void showsTheServiceDefinitionsPronunciationsAndSentences() throws Exception {
        // setup() takes the activity through create, start and resume, so the lookup for "run" is
        // already under way when get() returns.
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("query", "run")).setup().get();
        View encn = page.findViewById(R.id.ll_encnLexicon_frame);
        // The online frame turns visible only once the service answer is handled, so its text is
        // read after this wait and not before.
        waitOnLooper("online definitions", () -> encn.getVisibility() == View.VISIBLE);
        // all senses of a part of speech come from the service (the local lexicon shows the first)
        assertTrue(texts(encn), texts(encn).contains("经营"));
        // The container's texts cover every section of the page; "run\n" checks that the headword
        // stands as a line of its own.
        String shown = texts(page.findViewById(R.id.ll_result_container));
        assertTrue(shown, shown.contains("run\n"));
        assertTrue(shown, shown.contains("US:[rʌn]"));
        assertTrue(shown, shown.contains("move fast on foot"));
        assertTrue(shown, shown.contains("running"));

        // the sentences page loads its first five sentences on its first visit
        ViewPager pager = page.findViewById(R.id.vp_result);
        // Moving the pager to page 1 is what triggers the sentences page's first load.
        pager.setCurrentItem(1);
        View sentences = page.findViewById(R.id.ll_sentences);
        waitOnLooper("sentences", () -> texts(sentences).contains("公共汽车每十分钟一班。"));
        // This sentence is not part of the first load, so its absence shows that only one batch
        // was fetched.
        assertFalse(texts(sentences).contains("Don't run in the hall."));

        // typing in the box shows the suggestions' smart-order switch, whose word reads on it on and off
        EditText box = page.findViewById(R.id.editText_homeappbar);
        // Focus is set before the text so the box behaves as if the user were typing in it.
        box.requestFocus();
        box.setText("ru");
        Button smart = page.findViewById(R.id.btn_smartorder);
        assertTrue(smart.isShown());
        // Two clicks move the switch to its other state and back again, and each state must keep
        // its text colour distinct from its background colour. The cast assumes the background is
        // a ColorDrawable and would throw otherwise.
        for (int i = 0; i < 2; i++) {
            smart.performClick();
            assertNotEquals(((ColorDrawable) smart.getBackground()).getColor(), smart.getCurrentTextColor());
        }
    }

    @Test
    public void unknownWordShowsTheNoResultPromptAndWordsOfLikeSpelling() throws Exception {
        // "helo" is a word the stub has no entry for, which drives the page into its no-result
        // branch.
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("query", "helo")).setup().get();
        View suggestions = page.findViewById(R.id.ll_suggestions_frame);
        waitOnLooper("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // "hello\nhelp" checks that the two spellings are listed next to each other, in that
        // order.
        assertTrue(texts(suggestions), texts(suggestions).contains("hello\nhelp"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_nolexiconprompt).getVisibility());
        // Without a result, the online definitions frame stays hidden rather than showing empty.
        assertEquals(View.GONE, page.findViewById(R.id.ll_encnLexicon_frame).getVisibility());
    }

    @Test
    public void onMobileDataTheLocalDictionaryAnswersUntilTheOnlineResultIsAskedFor() throws Exception {
        // the default setting looks words up online on Wi-Fi only (a word not looked up before: no cached result)
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Built after setNetwork switched to mobile data, so the page reads the overridden
        // connection when it decides how to look the word up.
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("query", "world")).setup().get();
        View local = page.findViewById(R.id.ll_locallexicon);
        // "n.\n" followed by the sense checks that the part of speech and its sense sit on
        // adjacent lines.
        waitOnLooper("local definitions", () -> texts(local).contains("n.\n世界"));
        View online = page.findViewById(R.id.btn_getonlineresult);
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_encnLexicon_frame).getVisibility());

        // The click asks for the online result even on mobile data; afterwards the button is
        // expected to disappear.
        online.performClick();
        View encn = page.findViewById(R.id.ll_encnLexicon_frame);
        waitOnLooper("online definitions", () -> encn.getVisibility() == View.VISIBLE);
        assertTrue(texts(encn), texts(encn).contains("领域"));
        assertEquals(View.GONE, online.getVisibility());
    }

    @Test
    public void aWordSearchedOnThePageStaysShownWhenTheUserComesBack() throws Exception {
        // The controller is kept so that the lifecycle can be driven later on the same activity
        // instance.
        ActivityController<ResultPageActivity> controller = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("query", "run")).setup();
        ResultPageActivity page = controller.get();
        View encn = page.findViewById(R.id.ll_encnLexicon_frame);
        waitOnLooper("first word", () -> texts(encn).contains("经营"));
        // The lookups are scoped to the bottom bar, so its own box and search button are the ones
        // used.
        View bar = page.findViewById(R.id.actionbar_resultpage_bottom);
        ((EditText) bar.findViewById(R.id.editText_homeappbar)).setText("good");
        bar.findViewById(R.id.btn_search).performClick();
        // The same encn view is watched again: the second word's definitions replace the first
        // word's in that frame.
        waitOnLooper("second word", () -> texts(encn).contains("优秀的"));

        // the user leaves the app and comes back: the page still shows the word searched last
        controller.pause().stop().restart().start().resume();
        // Runs the work posted during restart and resume before the assertions read the page.
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = page.findViewById(R.id.actionbar_resultpage_top).findViewById(R.id.tv_navi_header);
        // The header must show the word searched last, not the "query" extra the activity was
        // started with.
        assertEquals("good", header.getText().toString());
        assertTrue(texts(encn), texts(encn).contains("优秀的"));
    }
    }
