/*
 * Drives the dictionary screens under Robolectric against local stubs, from the quick search and
 * the result pages to the entries that start outside the app. setUp installs the stubs, repeats
 * the app's start-up settings, resets the local dictionary and the history, and clears the static
 * instance field of three singletons so that each test binds them to its own application. Tests
 * choose the network with onWifi or onMobileData, build activities, and then wait on the main
 * looper with waitOnLooper or waitUntil until the wanted text shows. Helpers read private fields
 * by reflection (floatView, field) and feed the media player shadow, which asks served whether the
 * stub answers an audio source.
 */
package evratix.android.query;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.LEXOxfordActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.LexSentenceActivity;
import evratix.android.activity.QuickSearchActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordEmbeddingActivity;
import evratix.android.mvp.activity.TranslucentSearchActivity;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.QueryHistory;
import evratix.android.service.FloatWindows;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppContextHolder;
import evratix.widget.provider.BingSearchWidgetProvider_4_1;
import evratix.android.query.QueryManager;
import evratix.android.query.database.QueryCache;
import evratix.android.query.dictionary.AudioPlayer;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.field;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitOnLooper;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The look-up jobs, each through the screens as the app joins them: the quick search (its
 * suggestions and the offline look-up in the bundled local dictionary), the result page against the
 * dictionary stub (stubserver.DictionaryStub), and the entries from outside the app (float window,
 * home-screen widget).
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * The current test's application; the system services and app folders below all come from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stubs are installed before any screen or singleton is built, so no look-up in a test
        // runs ahead of them.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // what the app's start (AppInitializer.initializeApp) sets up before any screen
        PersonalizationSettings.loadSettings(app);
        AppContext.setContext(app);
        AppContextHolder.setContext(app);
        // The returned store is not kept; the call is made so the store exists for this
        // application before the screens ask for it.
        PreferenceStore.getInstance(app);
        // Each test has new app folders: the local dictionary is copied there again.
        DictionaryDatabase.resetInstance();
        // Cleared so that history checks, such as the newest-first order in the quick search,
        // start from an empty list.
        QueryHistory.getInstance().clear();
        // the look-up cache and the sentence-book store keep the context of their first caller; each test's app has new folders
        for (Class<?> c : new Class<?>[] {QueryManager.class, QueryCache.class, SentenceBookManager.class}) {
            // Each of the three classes must declare a field named instance; if one is missing,
            // NoSuchFieldException fails setUp.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // With the instance null, the next getInstance call is made for this test's
            // application and not an earlier one's.
            instance.set(null, null);
        }
    }

    /** Mobile data, which the default settings (Wi-Fi only) keep the look-ups off. */
    private void onMobileData() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Wi-Fi, on which the default settings let the online look-ups run.
     */
    private void onWifi() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a network of the given type that is connected and available, with
        // subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void quickSearchSuggestsAndLooksUpInTheLocalDictionary() throws Exception {
        // On mobile data the Wi-Fi-only default keeps online look-ups off, so what shows below
        // comes from the bundled local dictionary.
        onMobileData();
        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        EditText input = quick.findViewById(R.id.quick_input);
        ListView list = quick.findViewById(R.id.quick_list);

        input.setText("he");
        // The suggestion rows for the prefix he must be exactly hello and help, in that order.
        waitOnLooper("suggestions", () -> words(list).equals(List.of("hello", "help")));

        // a picked suggestion is looked up in the local dictionary
        list.performItemClick(null, 0, 0);
        TextView headword = quick.findViewById(R.id.quick_headword);
        waitOnLooper("headword", () -> "hello".contentEquals(headword.getText()));
        String shown = texts(quick.findViewById(R.id.quick_LocalLayout));
        assertTrue(shown, shown.contains("你好; 喂;"));
        // The definition is the second child of the local layout's first row; its text size is in
        // pixels, so it must be 12 px or more.
        TextView definition = (TextView) ((ViewGroup) ((ViewGroup) quick.findViewById(R.id.quick_LocalLayout)).getChildAt(0)).getChildAt(1);
        assertTrue("definition drawn at " + definition.getTextSize() + " px", definition.getTextSize() >= 12);
        String uk = ((TextView) quick.findViewById(R.id.qtv_pron_UK)).getText().toString();
        assertTrue(uk, uk.contains("hə'ləʊ"));

        // a second word lands in the history, newest first
        input.setText("run");
        // Only the key-down of Enter is sent, and it submits what the input holds.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitOnLooper("second word", () -> "run".contentEquals(headword.getText()));
        // History items are pairs with the word in first; index 0 is the newest, so run comes
        // before hello.
        assertEquals("run", QueryHistory.getInstance().getItems().get(0).first);
        assertEquals("hello", QueryHistory.getInstance().getItems().get(1).first);
        // the history under an empty input ends in its clear button, which says so
        input.setText("");
        waitOnLooper("history", () -> texts(list).endsWith("清除历史记录\n"));
    }

    @Test
    public void resultPageShowsTheServiceDefinitionsPronunciationsAndSentences() throws Exception {
        // Wi-Fi lets the result page ask the dictionary stub.
        onWifi();
        LEXSecondaryActivity page = Robolectric.buildActivity(LEXSecondaryActivity.class,
                new Intent(app, LEXSecondaryActivity.class).putExtra("query", "hello")).setup().get();
        View detail = page.findViewById(R.id.ll_result_detail);
        // Both conditions must hold: the detail is visible, and the stub's example sentence is in
        // it.
        waitOnLooper("result", () -> detail.getVisibility() == View.VISIBLE && texts(detail).contains("Hello, how are you?"));
        String header = texts(page.findViewById(R.id.ll_lex_header));
        assertTrue(header, header.contains("hello"));
        assertTrue(header, header.contains("hə'loʊ"));
        // The part of speech and its sense sit on separate lines, with a line break between them.
        assertTrue(header, header.contains("int.\nused as a greeting"));
        // the pronunciations stand in their row with their play buttons; no empty note; feedback and share say so
        assertTrue(texts(page.findViewById(R.id.ll_pron)).contains("hə'loʊ"));
        assertNotNull(((ImageView) page.findViewById(R.id.btn_pron_US)).getDrawable());
        assertFalse(page.findViewById(R.id.tv_usernote).isShown());
        assertTrue(header, header.contains("反馈\n分享"));
        // no blank line: a text view that the code leaves empty takes no room; a sentence's buttons stand in a row
        String lines = "\n" + header + texts(detail);
        assertFalse(lines, lines.contains("\n\n"));
        // Equal tops put the audio and bookmark buttons on one row.
        assertEquals(detail.findViewById(R.id.sen_item_audio).getTop(), detail.findViewById(R.id.sen_item_bookmark).getTop());
        // a section reads its title, then its content; the sentences' buttons show their icons and "more" its word
        String shown = texts(detail);
        // indexOf returns -1 for a missing title, so the title >= 0 check keeps an absent title
        // from passing.
        int title = shown.indexOf(page.getString(R.string.sentences));
        assertTrue(shown, title >= 0 && title < shown.indexOf("Hello, how are you?") && shown.contains("更多例句"));
        for (int id : new int[] {R.id.sen_item_audio, R.id.sen_item_share}) assertNotNull(((ImageView) detail.findViewById(id)).getDrawable());
        assertTrue(texts(detail), texts(detail).contains("招呼") && texts(detail).contains("int.\n"));
        // the page's title and its sections' headers are words, not the names of their resources
        assertEquals("查词结果", ((TextView) page.findViewById(R.id.tv_lex_sencond_header_title)).getText().toString());
        assertTrue(texts(detail), texts(detail).contains("英汉释义") && texts(detail).contains("例句"));
        // an example sentence reads English, then its Chinese; bookmarked, it is kept with its English as English
        assertTrue(texts(detail), texts(detail).contains("Hello, how are you?\n你好，你好吗？"));
        // Bookmarking saves the sentence into the sample book, whose first sentence is read back
        // for its English.
        detail.findViewById(R.id.sen_item_bookmark).performClick();
        SentenceBookManager books = SentenceBookManager.getInstance();
        assertEquals("Hello, how are you?", books.loadBook(books.getSampleGuid()).getSentences().get(0).getEnglish());
        // the quick jump lists the sections on its panel, the one jumped to last apart from the others
        page.findViewById(R.id.rl_quick_select).performClick();
        // Idling lets the quick-jump popup show before the shadow is asked for the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup jump = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView sections = jump.findViewById(R.id.rv_select);
        // The second section row is tapped, then the jump is opened again so the marked row can be
        // read.
        sections.getChildAt(1).performClick();
        page.findViewById(R.id.rl_quick_select).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The panel's colour comes from its background, which must be a ColorDrawable or the cast
        // throws.
        int panel = ((ColorDrawable) jump.getBackground()).getColor();
        int last = ((TextView) sections.getChildAt(1)).getCurrentTextColor(), other = ((TextView) sections.getChildAt(0)).getCurrentTextColor();
        // Three checks: the last-jumped row differs from the other row, and neither row has the
        // panel's colour.
        assertTrue(last != other && last != panel && other != panel);
        // the home screen saves the query cache when it stops; the next start reads the word back
        QueryManager.getInstance(app).clearCache();
        // A new QueryCache stands for the next start and has to find the word in what was saved.
        assertTrue(new QueryCache().isCached("hello"));
    }

    @Test
    public void unknownWordShowsTheWordsOfLikeSpelling() throws Exception {
        onWifi();
        LEXSecondaryActivity page = Robolectric.buildActivity(LEXSecondaryActivity.class,
                new Intent(app, LEXSecondaryActivity.class).putExtra("query", "helo")).setup().get();
        ViewGroup noResult = page.findViewById(R.id.ll_lex_noresult);
        // helo has no entry, and the no-result view lists hello and help as words of like
        // spelling.
        waitOnLooper("no-result view", () -> texts(noResult).contains("hello"));
        assertTrue(texts(noResult).contains("help"));
        // the group's title comes before its words
        assertTrue(texts(noResult), texts(noResult).startsWith("形近词\n"));
        // GONE, not just empty: the result detail takes no room when there is no entry.
        assertEquals(View.GONE, page.findViewById(R.id.ll_result_detail).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the fonts measured as the device measures them
    public void sentencePageListsTheWordsExamplesFromTheService() throws Exception {
        onWifi();
        LexSentenceActivity page = Robolectric.buildActivity(LexSentenceActivity.class,
                new Intent(app, LexSentenceActivity.class).putExtra("query", "run")).setup().get();
        View sentences = page.findViewById(R.id.ll_sentence_container);
        // the page goes on after the ten sentences that the result page shows
        waitOnLooper("sentences", () -> texts(sentences).contains("Time is running out."));
        String shown = texts(sentences);
        assertTrue(shown, shown.contains("They run a marathon every year.\n他们每年跑一次马拉松。"));
        assertTrue(shown, !shown.contains("She went for a run."));
        // a sentence's lines stand apart: more than its font's own line height
        TextView sentence = sentences.findViewById(R.id.sen_item_text);
        // getFontMetricsInt(null) returns the font's own recommended line spacing, so a larger
        // line height means extra spacing is applied.
        assertTrue(sentence.getLineHeight() + " px", sentence.getLineHeight() > sentence.getPaint().getFontMetricsInt(null));
        // the filter's buttons show only in its panel, which the filter button opens; the title, the
        // filter's groups and its two buttons say what they are
        TextView ok = page.findViewById(R.id.tv_btn_ok);
        // isShown is false unless every ancestor is visible, so the OK button counts as hidden
        // while its panel is closed.
        assertFalse(ok.isShown());
        page.findViewById(R.id.filter_menu_open).performClick();
        // Idling runs what the filter button posted, so the panel is open before the OK button is
        // checked again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ok.isShown());
        // The title and the two button texts are joined with spaces and checked as one string.
        assertEquals("例句 重置 确定", ((TextView) page.findViewById(R.id.tv_lex_sencond_header_title)).getText() + " "
                + ((TextView) page.findViewById(R.id.tv_btn_reset)).getText() + " " + ok.getText());
        // (?s) lets the dots match line breaks, so the four group titles only need to appear in
        // this order.
        assertTrue(texts(page.findViewById(R.id.ll_filter_container)).matches("(?s).*释义.*类别.*来源.*难度.*"));
    }

    @Test
    public void selectedTextInAnotherAppIsLookedUp() throws Exception {
        onWifi();
        TranslucentSearchActivity page = Robolectric.buildActivity(TranslucentSearchActivity.class,
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                        .putExtra(Intent.EXTRA_PROCESS_TEXT, "Hello")).setup().get();
        View definitions = page.findViewById(R.id.rv_lex_quick_def);
        waitOnLooper("definitions", () -> definitions.getVisibility() == View.VISIBLE && texts(definitions).contains("used as a greeting"));
        // The selected text Hello is shown as the headword in lower case.
        assertEquals("hello", ((TextView) page.findViewById(R.id.tv_short_word_head)).getText().toString());
        // the word's result, not the translating line; copy and more say what they do
        assertFalse(page.findViewById(R.id.tv_translate).isShown());
        TextView copy = page.findViewById(R.id.tv_copy), more = page.findViewById(R.id.tv_more);
        assertTrue(copy.isShown() && more.isShown());
        assertEquals("复制 更多", copy.getText() + " " + more.getText());
        // offline the panel says that the network is missing
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new panel is opened for apple, so its look-up starts while offline.
        TextView noNet = processText("apple").findViewById(R.id.tv_no_net);
        waitOnLooper("no network", () -> noNet.isShown());
        // The message is matched only by the word 网络 it contains, not in full.
        assertTrue(noNet.getText().toString(), noNet.getText().toString().contains("网络"));
    }

    @Test
    public void floatWindowTapOpensTheQuickSearchWhichShowsTheResult() throws Exception {
        onMobileData();
        // Only onCreate is run; the float view is then read from its private field.
        FloatWindows service = Robolectric.buildService(FloatWindows.class).create().get();
        View floatView = floatView(service);
        // A press at (10, 10) and a release 50 ms later at (12, 11) is a move of only 2 px and 1
        // px; the test expects it to act as a tap that starts the quick search.
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 11, 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The quick search is built from the intent that the tap started.
        QuickSearchActivity quick = start(QuickSearchActivity.class, opened);
        TextView headword = quick.findViewById(R.id.quick_headword);
        View definitions = quick.findViewById(R.id.quick_LocalLayout);
        // Each row holds the word, a pronunciation line and part of its definition, as the quick
        // search shows them.
        for (String[] word : new String[][] {{"good", "美 [ɡʊd]", "adj.  \n好的; 优秀的;"}, {"curious", "英 [ˈkjʊəriəs]", "好奇的; 求知的; 奇怪的;"}}) {
            quickSearch(quick, word[0]);
            // The wait ends once the headword matches this row's word and the definitions have
            // room on screen.
            waitOnLooper(word[0], () -> word[0].contentEquals(headword.getText()) && onScreen(definitions));
            assertTrue(onScreen(headword) && onScreen(quick.findViewById(R.id.qbtn_pron_US)) && quick.findViewById(R.id.quick_goDict).isShown());
            String shown = texts(quick.findViewById(R.id.quick_scrollView));
            assertTrue(shown, shown.contains(word[1]) && shown.contains(word[2]));
        }
        // a word that the local dictionary lacks: the result area stays empty (the look-up reports no result)
        quickSearch(quick, "blorp");
        // There is no view to wait for here, so a fixed 500 ms real sleep gives the look-up time
        // before the looper runs what it posted.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(headword.isShown() || definitions.isShown());
    }

    @Test
    public void quickSearchClosedWithTheFloatWindowOnAsksOnceForTheOverlayPermissionAndThenStartsIt() {
        // This setting is static and outlives the test, so the finally block turns it off again
        // for the tests that follow.
        PersonalizationSettings.floatingWindowOn = true;
        try {
            ActivityController<QuickSearchActivity> controller = Robolectric.buildActivity(QuickSearchActivity.class).setup();
            QuickSearchActivity quick = controller.get();
            // The search button closes the quick search; with the float window on, closing first
            // asks for the overlay permission.
            quick.findViewById(R.id.quick_searchbtn).performClick();
            // the permission screen comes over the quick search, which pauses it
            controller.pause();
            Intent permission = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
            // No second activity was started, so the permission is asked for only once.
            assertNull(shadowOf(app).getNextStartedActivity());
            // the user grants it and comes back: the float window starts and the quick search closes
            ShadowSettings.setCanDrawOverlays(true);
            // Hands the permission request's result back to the quick search, as the system does
            // when the user returns.
            shadowOf(quick).receiveResult(permission, Activity.RESULT_OK, null);
            assertEquals(FloatWindows.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertTrue(quick.isFinishing());
        } finally {
            PersonalizationSettings.floatingWindowOn = false;
        }
    }

    @Test
    public void searchPageClosedAndLeftByBackBeforeItsDelayedCloseStaysGone() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // The circle tab opens the search page, a fragment tagged search, which is added once the
        // looper idles.
        home.findViewById(R.id.tab_home_circle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_search_close).performClick();
        // back pressed before the close button's 100 ms delay ends
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 200 ms of fake time runs the close that the close button delayed by 100 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("search"));
        // Back closed the search page but not the home screen.
        assertFalse(home.isFinishing());
    }

    @Test
    @Config(shadows = KeyboardUp.class)
    public void searchPageClosedTwiceWithTheKeyboardUpCloses() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        home.findViewById(R.id.tab_home_circle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // a double tap: the second before the first one's 100 ms delayed close
        home.findViewById(R.id.tv_search_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second tap comes after the first tap's work has idled but before its 100 ms delayed
        // close has run.
        home.findViewById(R.id.tv_search_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("search"));
    }

    /** The keyboard up, as on a device while the search box has the focus (Robolectric's is never). */
    @Implements(InputMethodManager.class)
    public static class KeyboardUp extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            // Returns true, so the app sees the keyboard as up.
            return true;
        }
    }

    @Test
    public void pronunciationButtonsPlayTheAudioThatTheServiceServes() throws Exception {
        onWifi();
        // Robolectric's player plays a source only if the stub serves audio for it
        ShadowMediaPlayer.setMediaInfoProvider(DictionaryTest::served);
        for (String word : new String[] {"good", "journey"}) {
            LEXSecondaryActivity page = resultPage(word);
            // The US button, then the UK button, for each word.
            for (View button : new View[] {page.findViewById(R.id.btn_pron_US), page.findViewById(R.id.btn_pron_UK)}) {
                button.performClick();
                waitOnLooper("playing", () -> isPlaying());
                // Stopping after each button lets the next wait see its own playback start.
                AudioPlayer.getInstance(app).stop();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's texts measured as the device measures them
    public void relatedWordsShowOnTheHomeAndOpenTheWordEmbeddingPage() throws Exception {
        onWifi();
        HomepageActivity first = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        TextView animated = first.findViewById(R.id.htv_wordembedding);
        // The first home screen shows the related words in its animated text once they arrive.
        waitUntil("related words", () -> animated.getText().toString().contains("happy"));
        // later visits list them
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ViewGroup list = home.findViewById(R.id.ll_word_em_list);
        waitUntil("related words list", () -> texts(list).startsWith("resilient\nhappy\n"));
        list.getChildAt(1).performClick();
        // next(home) gives the intent the home screen started from the tapped word.
        assertEquals(WordEmbeddingActivity.class.getName(), next(home).getComponent().getClassName());
        // the search box's suggestions read each word on its line, the typed part beside the rest
        home.findViewById(R.id.et_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) home.findViewById(R.id.ll_header_container).findViewById(R.id.et_search)).setText("he");
        View suggestions = home.findViewById(R.id.lv_autosugg);
        // The typed he and the rest, llo, come from separate text views, read one after the other.
        waitOnLooper("suggestions", () -> texts(suggestions).startsWith("he\nllo\n"));
        // A top of 0 for the second part puts the rest on the typed part's line, not below it.
        assertEquals(0, suggestions.findViewById(R.id.tv_auto_word_part2).getTop());

        // the word-embedding link of a result; a word of no entry has none
        LEXSecondaryActivity page = resultPage("practice");
        page.findViewById(R.id.ll_lexlink_embedding).performClick();
        WordEmbeddingActivity cloud = start(WordEmbeddingActivity.class, next(page));
        // its close button shows on the screen, below the cloud
        View close = cloud.findViewById(R.id.btn_tagcloud_close);
        // The close button must have a height, and its bottom must lie within the decor view's
        // height.
        assertTrue(close.getHeight() + " px, bottom " + close.getBottom(), close.isShown() && close.getHeight() > 0 && close.getBottom() <= cloud.getWindow().getDecorView().getHeight());
        // The static default title holds the word whose link opened the page.
        assertEquals("practice", WordEmbeddingActivity.defaultTitle);
        assertTrue(texts(cloud.findViewById(R.id.tag_cloud)).contains("habit\nlearn\n"));
        // a tapped word's result shows in a popup as wide as its word and definitions
        ArrayList<View> tags = new ArrayList<>();
        cloud.findViewById(R.id.tag_cloud).findViewsWithText(tags, "habit", View.FIND_VIEWS_WITH_TEXT);
        tags.get(0).performClick();
        waitOnLooper("the word's popup", () -> shadowOf(app).getLatestPopupWindow() != null && texts(shadowOf(app).getLatestPopupWindow().getContentView()).contains("n. 习惯；习性"));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // measure(0, 0) is UNSPECIFIED in both directions, giving the content's natural width to
        // compare with the popup's width.
        popup.getContentView().measure(0, 0);
        assertTrue(popup.getWidth() + " px", popup.getWidth() >= popup.getContentView().getMeasuredWidth());
        popup.dismiss();
        close.performClick();
        assertTrue(cloud.isFinishing());
        LEXSecondaryActivity unknown = Robolectric.buildActivity(LEXSecondaryActivity.class,
                new Intent(app, LEXSecondaryActivity.class).putExtra("query", "blorp")).setup().get();
        waitOnLooper("no result", () -> unknown.findViewById(R.id.ll_lex_noresult).isShown());
        // An unknown word's page shows no embedding link.
        assertFalse(unknown.findViewById(R.id.ll_lexlink_embedding).isShown());
    }

    @Test
    public void oxfordLinkOpensTheEntryOfAWordThatHasOne() throws Exception {
        onWifi();
        // hello has null, meaning its page must not show the link.
        for (String[] word : new String[][] {{"good", "of high quality"}, {"learn", "得知；获悉"}, {"hello", null}}) {
            LEXSecondaryActivity page = resultPage(word[0]);
            View link = page.findViewById(R.id.ll_lexlink_oxford);
            // The word is the message; the link must be shown exactly when an expected text is
            // given.
            assertEquals(word[0], word[1] != null, link.isShown());
            if (word[1] == null) continue;
            link.performClick();
            LEXOxfordActivity oxford = start(LEXOxfordActivity.class, next(page));
            View entry = oxford.findViewById(R.id.avp_oxford_container);
            waitOnLooper("entry", () -> texts(entry).contains(word[1]));
            // the page's title heads the entry, whose word reads its part of speech before the senses
            String shown = texts(oxford.findViewById(android.R.id.content));
            assertTrue(shown, shown.startsWith(oxford.getString(R.string.OxfordTitle) + "\n"));
            // The entry must read the word, then a line of lower-case letters for its part of
            // speech, then anything else.
            assertTrue(texts(entry), texts(entry).matches("(?s)" + word[0] + "\n[a-z]+\n.*"));
        }
    }

    @Test
    public void selectedTextPanelReopensWithTheLanguageChosenLast() throws Exception {
        onWifi();
        Spinner language = processText("good").findViewById(R.id.sp_change_language);
        // Index 2 of the language spinner is picked on the first panel.
        language.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Spinner again = processText("learn").findViewById(R.id.sp_change_language);
        // The next panel's spinner must still show the language chosen last.
        assertTrue(texts(again), texts(again).contains("英语"));
    }

    /** The result page of a word, once it shows the word's pronunciations. */
    private LEXSecondaryActivity resultPage(String word) throws InterruptedException {
        LEXSecondaryActivity page = Robolectric.buildActivity(LEXSecondaryActivity.class,
                new Intent(app, LEXSecondaryActivity.class).putExtra("query", word)).setup().get();
        TextView us = page.findViewById(R.id.tv_pron_US);
        // The page counts as ready only when the US line is shown and starts with 美.
        waitOnLooper(word, () -> us.isShown() && us.getText().toString().startsWith("美"));
        return page;
    }

    private TranslucentSearchActivity processText(String text) {
        return Robolectric.buildActivity(TranslucentSearchActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup().get();
    }

    private static void quickSearch(QuickSearchActivity quick, String word) {
        EditText input = quick.findViewById(R.id.quick_input);
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Shown and given room on the screen (the window laid out as the device lays it out). */
    private static boolean onScreen(View v) {
        // getGlobalVisibleRect returns false when no part of the view is visible in the window,
        // for example when it has zero size.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static ShadowMediaPlayer.MediaInfo served(DataSource source) {
        try {
            // field reads the source's private dataSource string, the URL the player was given.
            HttpURLConnection c = (HttpURLConnection) new URL(field(source, "dataSource")).openConnection();
            // A 200 reply with an audio/ content type gives a MediaInfo of 200 ms duration and no
            // preparation delay; anything else gives null.
            return c.getResponseCode() == 200 && c.getContentType().startsWith("audio/") ? new ShadowMediaPlayer.MediaInfo(200, 0) : null;
        } catch (Exception e) {
            // A bad URL, a failed connection or a null content type, which makes startsWith throw,
            // all end here as null.
            return null;
        }
    }

    private boolean isPlaying() {
        try {
            android.media.MediaPlayer player = field(AudioPlayer.getInstance(app), "player");
            return player != null && player.isPlaying();
        } catch (Exception e) {
            // Reflection errors become an AssertionError, so isPlaying needs no throws clause and
            // fits the wait's lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCopyOpensTheQuickSearchOnlyWhenMadeInAnotherApp() throws Exception {
        // The copies below are made with the float window service created, which is what starts
        // the quick search from them.
        Robolectric.buildService(FloatWindows.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Starts recorded before the copies are dropped, so the checks below see only what a copy
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // With the app's own home screen on top, a copy starts nothing.
        onTop(new ComponentName(app, HomepageActivity.class));
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "good"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With another package's activity on top, the copy opens the quick search with the copied
        // text as an extra.
        onTop(new ComponentName("com.example.reader", "com.example.reader.MainActivity"));
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "apple"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("apple", opened.getCharSequenceExtra("valnevia.android.quicksearch.Clipdata").toString());
        // the quick search looks the copied word up and stays open on its result
        QuickSearchActivity quick = start(QuickSearchActivity.class, opened);
        View definitions = quick.findViewById(R.id.quick_LocalLayout);
        // The quick search must look the copied word up and show its local result on screen.
        waitOnLooper("copied word's result", () -> onScreen(definitions) && texts(definitions).contains("苹果"));
        assertFalse(quick.isFinishing());
    }

    @Test
    public void aCopyWhileTheAppHasNoTaskOpensTheQuickSearch() throws Exception {
        Robolectric.buildService(FloatWindows.class).create();
        shadowOf(app).clearNextStartedActivities();
        // An empty task list means there is no top activity at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("word", "apple"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("apple", opened.getCharSequenceExtra("valnevia.android.quicksearch.Clipdata").toString());
    }

    @Test
    public void sentencePageLeftByItsBackButtonWhileLoadingTakesItsReply() throws Exception {
        onWifi();
        LexSentenceActivity page = Robolectric.buildActivity(LexSentenceActivity.class,
                new Intent(app, LexSentenceActivity.class).putExtra("query", "run")).setup().get();
        // Back is pressed while the sentences are still loading.
        page.findViewById(R.id.iv_lex_second_header_back).performClick();
        assertTrue(page.isFinishing());
        waitOnLooper("the sentences' reply", () -> {
            try {
                // resultList is set from the reply, so a non-null value shows the reply was still
                // taken after the page began finishing.
                return field(page, "resultList") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private void onTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only topActivity is set, and the shadow reports this single task as the running one.
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void widgetClickOpensTheQuickSearch() {
        // The provider is called directly with the click broadcast; no widget has to be placed.
        new BingSearchWidgetProvider_4_1().onReceive(app, new Intent("com.bing.widget.click"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("valnevia.android.activity.quicksearch", opened.getAction());
        assertEquals(QuickSearchActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    private static View floatView(FloatWindows service) {
        try {
            java.lang.reflect.Field f = FloatWindows.class.getDeclaredField("floatView");
            f.setAccessible(true);
            // The field is read by reflection; a missing field or a failed access becomes an
            // AssertionError.
            return (View) f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> words(ListView list) {
        // Only HashMap rows count as suggestions; the value under their word key is collected, and
        // other rows are skipped.
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HashMap) words.add(((HashMap<String, String>) item).get("word"));
        }
        return words;
    }

    
    }
