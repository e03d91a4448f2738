/*
 * Exercises the radio module end to end under Robolectric by driving the real activities and the
 * bound playing service against the installed stubs, then checking views, started intents, toasts,
 * popups and the service's private state. setUp installs the stubs, reports storage as mounted,
 * gives every media source an 8-second length and binds the service once, so each test drives the
 * same binder. Tests that need the service's internals reach them with field, first taking the
 * binder's enclosing service and then its named private fields such as the download handler and
 * queue. playFromList (list, tap, player) and download (straight into the binder, then wait) are
 * the two shared entry paths. Asynchronous results are awaited with waitOnLooper, given a label
 * and a condition, or with bounded sleep loops.
 */
package evratix.android.module.radio;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evratix.android.activity.R;
import evratix.android.module.radio.activity.BingRadioContainerActivity;
import evratix.android.module.radio.activity.LocalMainActivity;
import evratix.android.module.radio.activity.LocalSecondActivity;
import evratix.android.module.radio.activity.OnlineArticleListActivity;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.datamodel.RadioSource;
import evratix.android.module.radio.helper.RadioXmlParser;
import evratix.android.module.radio.service.Radioservice;
import stubserver.AllStubs;
import stubserver.RadioStub;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.field;
import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio's jobs, each through the screens and the playing service as the app joins them, against
 * the radio stub (stubserver.RadioStub) and Robolectric's media player.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * Robolectric's application; its shadow records the started activities, bound service
     * connections and popup windows that the tests inspect.
     */
    private Application app;
    /**
     * Bound once per test in setUp; every test reads and drives the service through it.
     */
    private Radioservice.PlayerBinder binder;

    @Before
    public void setUp() throws Exception {
        // Installed first, before the service is bound or any screen is built.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // Reported as mounted, so code that checks the storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's media player plays any source for 8 seconds, the length of the stub's audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Bound last, after the stubs and the media length are in place.
        binder = bindRadioService();
    }

    @Test
    public void sourcesAndArticlesAreListedFromTheServer() throws Exception {
        BingRadioContainerActivity radio = Robolectric.buildActivity(BingRadioContainerActivity.class).setup().get();
        // The categories arrive asynchronously, so the count and first name are read only once the
        // binder has them.
        waitOnLooper("sources", () -> binder.getCategories() != null);
        ArrayList<RadioSource> sources = binder.getCategories();
        assertEquals(7, sources.size());
        assertEquals("美音慢速英语", sources.get(0).getSourceName());

        // the famous-speech entry sits under the treasure entry and opens its article list
        radio.findViewById(R.id.rl_faSpeech).performClick();
        radio.findViewById(R.id.rl_famousSpeech).performClick();
        // Pops the intent the second click started; its sourceID of 21 is the same id that
        // playFromList(21, 1) later uses.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineArticleListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(21, opened.getIntExtra("sourceID", 0));

        // The list screen is built from that very intent, so it loads source 21; the stub serves
        // two articles there, hence the count of 2 in both the adapter and the label.
        OnlineArticleListActivity list = Robolectric.buildActivity(OnlineArticleListActivity.class, opened).setup().get();
        ListView articles = list.findViewById(R.id.online_second_listview);
        waitOnLooper("articles", () -> articles.getAdapter() != null);
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("共2篇", text(list, R.id.online_article_number));
        assertEquals("On Courage", rowTitle(articles, 0));
    }

    @Test
    public void anArticlePlaysThroughTheServiceWithItsText() throws Exception {
        // Source 4, first row; after the player opens, the binder's state is the value 2 that the
        // other playing tests also expect.
        PlayActivity player = playFromList(4, 0);
        assertEquals(2, binder.getState());
        assertEquals("Rain Returns to the Valley", text(player, R.id.article_title_view_play));
        // The text arrives after the title, so it is awaited rather than read at once.
        waitOnLooper("text", () -> text(player, R.id.content_text).startsWith("After a long dry summer"));
        assertEquals("美音慢速英语", text(player, R.id.source_title_view_play));
        // a word of a text, tapped, shows its entry in a bubble: the word, its pronunciation in its row, then "more"
        TextView work = playFromList(21, 1).findViewById(R.id.content_text);
        waitOnLooper("text", () -> texts(work).startsWith("Good work"));
        ((Spanned) work.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(work);
        waitOnLooper("bubble", () -> shadowOf(app).getLatestPopupWindow() != null);
        View bubble = shadowOf(app).getLatestPopupWindow().getContentView();
        // Each assertion passes the bubble's text as its message, so a failure shows what the
        // bubble held.
        assertTrue(texts(bubble), texts(bubble).startsWith("good\n") && texts(bubble).endsWith("更多\n"));
        assertTrue(texts(bubble), texts(bubble.findViewById(R.id.rl_resultpage_pron_US)).contains("[ɡʊd]"));
        assertTrue(texts(bubble), texts(bubble).contains("n. 好处"));
    }

    @Test
    public void theRadioScreenLetsGoOfTheServiceWhenItCloses() throws Exception {
        // Counted first because setUp's own binding already holds a connection.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ActivityController<BingRadioContainerActivity> radio = Robolectric.buildActivity(BingRadioContainerActivity.class).setup();
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
        // Pausing, stopping and destroying must undo the screen's binding, bringing the count back
        // to where it started.
        radio.pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aStoppedArticlePlaysAgainWhenPlayIsPressed() throws Exception {
        PlayActivity player = playFromList(4, 0);
        // Stops through the binder directly, not through the screen.
        binder.stopPlayer();
        player.findViewById(R.id.playbutton).performClick();
        // Waits for either outcome, so a refusal toast ends the wait early and the following
        // assertion then fails on the state.
        waitOnLooper("play or refusal", () -> binder.getState() == 2 || "该音频无法播放".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, binder.getState());
    }

    @Test
    public void theServiceLetsGoOfItsPlayerCallListenerAndWifiPollWhenDestroyed() throws Exception {
        playFromList(4, 0);
        // The binder is an inner class, so its synthetic this$0 field holds the service instance
        // that owns it.
        Radioservice service = field(binder, "this$0");
        MediaPlayer playing = field(service, "mediaPlayer");
        service.onDestroy();
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        // LISTEN_NONE on the telephony shadow shows the call-state listener was unregistered.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(app.getSystemService(TelephonyManager.class)).getEventFlags());
        assertFalse(((Handler) field(service, "downloadHandler")).hasMessages(91)); // no wifi poll left
    }

    @Test
    public void aPlayingArticleIsDownloaded() throws Exception {
        PlayActivity player = playFromList(4, 0);
        View download = player.findViewById(R.id.second_list_done_play);
        // The click is made only once the button has a listener attached.
        waitOnLooper("the download button", download::hasOnClickListeners);
        download.performClick();
        // The button turning disabled is taken as the end of the download.
        waitOnLooper("the download's end", () -> !download.isEnabled());

        DownloadItem item = binder.getMeiyinList().get(0);
        assertEquals("Rain Returns to the Valley", item.getTitle());
        // The local file must match the stub's file byte for byte in length, so a partial write
        // fails here.
        assertEquals(new File(RadioStub.audioDir(), "101.wav").length(), new File(item.getLocalPath()).length());
    }

    @Test
    public void aDownloadedArticleShowsInTheLocalListAndPlaysFromThere() throws Exception {
        // Blocks until the binder reports the title as downloaded, so the local list below already
        // has it.
        download("Markets at Night", 112, "CRI深度报道");
        LocalMainActivity local = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        // This entry starts the local list screen; its intent is replayed into a new
        // LocalSecondActivity.
        local.findViewById(R.id.local_main_all_record).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        LocalSecondActivity second = Robolectric.buildActivity(LocalSecondActivity.class, opened).setup().get();
        ListView rows = second.findViewById(R.id.local_second_listview);
        waitOnLooper("local list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("Markets at Night", rowTitle(rows, 0));

        // Clicks with a freshly built row view at position 0, then builds the player from the
        // intent that click started.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitOnLooper("the article's title", () -> "Markets at Night".equals(text(player, R.id.article_title_view_play)));
        assertEquals(2, binder.getState());
        // Playing from the local list must take the text from the downloaded item's local path.
        assertEquals(binder.getDownloadedList().get(0).getLocalPath(), binder.getTextPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup's text measured as the device measures it
    public void playedArticlesAppearInThePlayHistory() throws Exception {
        playFromList(4, 1);
        Intent history = new Intent(app, LocalSecondActivity.class).putExtra("sourcetype", 5);
        LocalSecondActivity second = Robolectric.buildActivity(LocalSecondActivity.class, history).setup().get();
        ListView rows = second.findViewById(R.id.local_second_listview);
        waitOnLooper("history", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("A New Library Opens", rowTitle(rows, 0));
        assertEquals("播放记录", text(second, R.id.recode_title));
        // a long press on the row shows its delete popup, as wide as its word
        waitOnLooper("the row", () -> rows.getChildCount() == 1);
        // The long-click listener is called directly with the row's on-screen child, so the row
        // must have been laid out first.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        PopupWindow delete = shadowOf(app).getLatestPopupWindow();
        // Measuring with 0, 0 passes unspecified specs, giving the content's natural width.
        delete.getContentView().measure(0, 0);
        // The popup must be at least as wide as its content, so the word is not cut; the message
        // shows the actual width.
        assertTrue(delete.getWidth() + " px", delete.isShowing() && delete.getWidth() >= delete.getContentView().getMeasuredWidth());
    }

    @Test
    public void anArticleWhoseAudioTheServerLacksIsNotDownloaded() throws Exception {
        Map<String, String> article = new HashMap<>();
        article.put("title", "Missing");
        article.put("sourceName", "美音慢速英语");
        // The stub serves no audio for 999, so the download is refused.
        article.put("originalurl", "https://" + RadioStub.MEDIA_HOST + "/radio/999.wav");
        article.put("articletext", "");
        article.put("startPo", "0");
        binder.addDownload(article);
        waitOnLooper("refusal", () -> "该音频无法下载".equals(ShadowToast.getTextOfLatestToast()));
        // A refused download must leave no unfinished or downloaded entry behind.
        assertFalse(binder.isUnfinished("Missing"));
        assertFalse(binder.isDownloaded("Missing"));
    }

    @Test
    public void aDownloadAddedBeforeWifiIsNotQueuedAgainWhenWifiComes() throws Exception {
        binder.addDownload(new HashMap<>(Map.of("title", "Markets at Night", "sourceName", "CRI深度报道", "articletext", "",
                "originalurl", "https://" + RadioStub.MEDIA_HOST + "/radio/112.wav", "startPo", "0")));
        // the worker has queued the download and reloaded the unfinished row; its result waits on the looper
        for (int i = 0; i < 200 && binder.getUnfinishedList().stream().noneMatch(d -> d.getOriginalUrl() != null); i++) Thread.sleep(50);
        // Wi-Fi connected is set only after the download is queued, to test the poll against an
        // existing entry.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Object service = field(binder, "this$0");
        Handler downloads = field(service, "downloadHandler");
        downloads.dispatchMessage(downloads.obtainMessage(91)); // the wifi poll
        // Exactly one queued entry means the poll did not add the same download a second time.
        assertEquals(1, ((List<?>) field(service, "downloadQueue")).size());
        assertTrue(binder.isDownloading("Markets at Night"));
    }

    @Test
    public void aQueuedDownloadThatIsDeletedLeavesTheQueue() throws Exception {
        // Adds downloads for 101 and 112 with titles T101 and T112.
        for (int id : new int[] {101, 112}) binder.addDownload(new HashMap<>(Map.of("title", "T" + id, "sourceName", "CRI深度报道",
                "articletext", "", "originalurl", "https://" + RadioStub.MEDIA_HOST + "/radio/" + id + ".wav", "startPo", "0")));
        Object service = field(binder, "this$0");
        List<Map<String, String>> queue = field(service, "downloadQueue");
        // both queued; the first one's result waits on the looper
        for (int i = 0; i < 200 && queue.size() < 2; i++) Thread.sleep(50);
        Handler downloads = field(service, "downloadHandler");
        // Dispatched synchronously on the test thread, so the unfinished list is current before it
        // is searched.
        downloads.dispatchMessage(downloads.obtainMessage(9)); // reloads the unfinished list that the download list shows
        // The second entry is the one still waiting behind the first.
        String queued = queue.get(1).get("title");
        // Deletes through the same unfinished row the download list would show for that title.
        binder.removeDownload(binder.getUnfinishedList().stream().filter(d -> d.getTitle().equals(queued)).findFirst().get());
        // Only the first download remains once the waiting one is deleted.
        assertEquals(1, queue.size());
    }

    @Test
    public void aSourceWithoutArticlesListsNone() throws Exception {
        // Source 3 has no articles on the stub, so the list and label both show zero.
        Intent intent = new Intent(app, OnlineArticleListActivity.class).putExtra("sourceName", "None").putExtra("sourceID", 3);
        OnlineArticleListActivity list = Robolectric.buildActivity(OnlineArticleListActivity.class, intent).setup().get();
        ListView articles = list.findViewById(R.id.online_second_listview);
        waitOnLooper("empty list", () -> articles.getAdapter() != null);
        assertEquals(0, articles.getAdapter().getCount());
        assertEquals("共0篇", text(list, R.id.online_article_number));
    }

    @Test
    public void anArticleWithAnEmptyRecommendFlagIsListedWithTheOthers() throws Exception {
        // The first article's IsRecommend is empty, the second's is true; both must parse into
        // entries.
        String xml = "<ArrayOfArticle><Article><ArticleID>1</ArticleID><ArticleTitle>One</ArticleTitle><IsRecommend></IsRecommend></Article>"
                + "<Article><ArticleID>2</ArticleID><ArticleTitle>Two</ArticleTitle><IsRecommend>true</IsRecommend></Article></ArrayOfArticle>";
        // Parses straight from a UTF-8 byte stream, with no network or screen involved.
        ArrayList<Article> list = RadioXmlParser.parseArticles(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, list.size());
        assertEquals("One", list.get(0).getArticleTitle());
        // An empty flag reads as not recommended rather than dropping the article.
        assertFalse(list.get(0).isRecommend());
        assertTrue(list.get(1).isRecommend());
    }

    /** Opens a source's article list, taps an article and starts the player that the tap opens, until it shows the article. */
    private PlayActivity playFromList(int sourceId, int position) throws Exception {
        Intent intent = new Intent(app, OnlineArticleListActivity.class).putExtra("sourceName", "美音慢速英语").putExtra("sourceID", sourceId);
        OnlineArticleListActivity list = Robolectric.buildActivity(OnlineArticleListActivity.class, intent).setup().get();
        ListView articles = list.findViewById(R.id.online_second_listview);
        waitOnLooper("articles", () -> articles.getAdapter() != null);
        // Clicks with a fresh row view from the adapter, so the row need not be laid out on
        // screen.
        articles.performItemClick(articles.getAdapter().getView(position, null, articles), position, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        // Fails early if the tap opened any screen other than the player.
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        // A non-empty title is taken as the sign that the player has shown the article.
        waitOnLooper("the article's title", () -> !text(player, R.id.article_title_view_play).isEmpty());
        return player;
    }

    /** Downloads an article of the stub through the service, as the list's download button does. */
    private void download(String title, int id, String source) throws Exception {
        Map<String, String> article = new HashMap<>();
        article.put("title", title);
        article.put("sourceName", source);
        // Points at the stub's media host, so the file is fetched from the stub's audio for that
        // id.
        article.put("originalurl", "https://" + RadioStub.MEDIA_HOST + "/radio/" + id + ".wav");
        article.put("articletext", "");
        article.put("startPo", "0");
        binder.addDownload(article);
        // Returns only after the binder reports the title as downloaded.
        waitOnLooper("download", () -> binder.isDownloaded(title));
    }

    private static String text(android.app.Activity a, int id) {
        // Casts the view to TextView, so the id must name one; a missing id fails with a
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works before layout.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.article_title_view)).getText().toString();
    }
}
