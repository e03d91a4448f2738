/*
 * Tests the app's start and its home screen against the stub services. setUp installs the stubs
 * and clears the preference store's static instance, then points the store's static context at the
 * test application. It also deletes every stored ad, so start-up routing begins from the same
 * state in each test. Tests build activities with Robolectric and use the ScreenSteps helpers to
 * poll conditions and read the intent an activity started. They follow the path a user takes:
 * splash, then guide, ad or home, then feeds, browser, translation and search.
 */
package evratix.android.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import evratix.android.activity.GuidePageActivity;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.activity.SplashscreenActivity;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.module.browsers.activity.HomeFeedBrowserActivity;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.utility.AppConfig;
import evratix.android.mvp.activity.AdvActivity;
import evratix.android.mvp.other.AdvUpdateEntity;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.db.AdvertisementQuickDao;
import evratix.greendao.GreenDaoHelper;
import stubserver.AllStubs;
import stubserver.SettingsStub;

import static evratix.android.ScreenSteps.drawnScreen;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.start;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (SplashscreenActivity to the guide, the ad page or the home) and the home page
 * with the content of the stubs (stubserver.HomeStub).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // The preference store keeps the context of its first caller; each test starts from a new one.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field context = PreferenceStore.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, app);
        // Without this, an ad stored by an earlier test could change where the splash screen goes.
        GreenDaoHelper.getDaoInstance().getAdvDao().deleteAll();
    }

    @Test
    public void theFirstStartShowsTheGuideAndTheNextOneTheHome() throws Exception {
        // Both starts happen in one test, so the second start relies on a mark left by the first,
        // which sends it to the home instead of the guide.
        Intent first = next(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
        assertEquals(GuidePageActivity.class.getName(), first.getComponent().getClassName());

        Intent second = next(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
        assertEquals(HomepageActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void theGuideEndsOnItsLastPageInTheHome() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guidePages);
        // The pager jumps to the last page without smooth scrolling. Idling afterwards lets the
        // pager create that page's view before its image is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.guideimgbg).performClick();
        assertEquals(HomepageActivity.class.getName(), next(guide).getComponent().getClassName());
        // isFinishing shows the guide closed itself after starting the home.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void anAdOfTheServiceShowsOnTheNextStartThenTheHome() throws Exception {
        // The ad check is run directly, without waiting for the app to run it.
        AdvUpdateEntity.checkAdv();
        // the stub's current ad is stored and its picture fetched; the later one waits for its day
        waitUntil("the ad picture", () -> AdvertisementQuickDao.isNeedShowAdvToday(System.currentTimeMillis() / 1000));
        // Both ad queries take epoch seconds, hence the division of the millisecond clock by 1000.
        assertEquals("adv-winter", AdvertisementQuickDao.queryShowAdvToday(System.currentTimeMillis() / 1000).getAdvId());

        next(Robolectric.buildActivity(SplashscreenActivity.class).setup().get()); // first run: the guide
        // The guide has been seen and an ad for today is stored, so this second start goes to the
        // ad page.
        Intent toAd = next(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
        assertEquals(AdvActivity.class.getName(), toAd.getComponent().getClassName());

        AdvActivity ad = Robolectric.buildActivity(AdvActivity.class, toAd).setup().get();
        TextView skip = ad.findViewById(R.id.tv_skip);
        // A label starting with 3 means the countdown has begun and still has ticks left, so the
        // tap below lands before the page moves on by itself.
        waitUntil("the countdown", () -> skip.getText().toString().startsWith("3"));
        // tapped where it shows, before the countdown ends: nothing covers the page's top
        int[] at = new int[2];
        skip.getLocationInWindow(at);
        View window = ad.getWindow().getDecorView();
        // The tap point is the label's centre in window coordinates. For example, left 900 and
        // width 120 give x = 960.
        float x = at[0] + skip.getWidth() / 2f, y = at[1] + skip.getHeight() / 2f;
        // A down at time 0 and an up at 10 ms on the same point make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity reads the activity the ad page started after the tap.
        assertEquals(HomepageActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeShowsTheDailyWordAndTheFeedsAndAFeedOpensInTheBrowser() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        TextView headword = home.findViewById(R.id.tv_headword);
        // The headword is filled only once the daily content arrives, so the test waits for the
        // stub's word.
        waitUntil("the daily word", () -> "resilient".equals(headword.getText().toString()));

        RecyclerView feeds = home.findViewById(R.id.rv_home_feeds);
        // Seven items is what the stub's feeds yield. The wait needs both an adapter and that
        // count.
        waitUntil("the feeds", () -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() == 7);
        // A RecyclerView creates item views only when laid out. The list is therefore measured
        // 1080 px wide with unbounded height, then laid out at its measured height so its rows get
        // views.
        feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        feeds.layout(0, 0, 1080, feeds.getMeasuredHeight());
        View first = feeds.getChildAt(0);
        TextView title = first.findViewById(R.id.tv_xtfeeds_title);
        assertEquals("Ten phrasal verbs for the office", title.getText().toString());

        // Clicking the first row should start the feed browser with the article address in the URL
        // extra. next(home) reads that intent.
        first.performClick();
        Intent open = next(home);
        assertEquals(HomeFeedBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/article/f001", open.getStringExtra("URL"));
        // The browser is built from the same intent and must show the same title as the row.
        HomeFeedBrowserActivity browser = Robolectric.buildActivity(HomeFeedBrowserActivity.class, open).setup().get();
        TextView shown = browser.findViewById(R.id.tv_xtfeeds_title);
        assertEquals("Ten phrasal verbs for the office", shown.getText().toString());

        // the middle button opens the search box, empty and with no clear button yet
        home.findViewById(R.id.tab_home_circle).performClick();
        waitUntil("the search box", () -> home.findViewById(R.id.tv_search_close) != null && home.findViewById(R.id.tv_search_close).isShown());
        // With the field still empty, the clear button stays hidden.
        assertFalse(home.findViewById(R.id.iv_sText_clear).isShown());
    }

    @Test
    public void aFreshInstallsHomeChecksForAnUpdate() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity service reports a connected Wi-Fi network to the home.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The stub offers a data version one above the app's, for example 7 when the app has 6, so
        // the home should find a newer version.
        SettingsStub.offer(String.valueOf(AppConfig.dataVersion + 1));
        // finally puts the offered version back to the app's own, so later tests do not see an
        // update.
        try {
            Robolectric.buildActivity(HomepageActivity.class).setup();
            waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            SettingsStub.offer(String.valueOf(AppConfig.dataVersion));
        }
    }

    @Test
    public void thePromotionFeedAndTheAdOfADayOpenTheirPages() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        RecyclerView feeds = home.findViewById(R.id.rv_home_feeds);
        waitUntil("the feeds", () -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() == 7);
        feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        feeds.layout(0, 0, 1080, feeds.getMeasuredHeight());
        // Index 1, the second row, is the promotion row in the stub's feeds.
        View promotion = feeds.getChildAt(1);
        assertEquals("Join the winter reading plan", ((TextView) promotion.findViewById(R.id.tv_home_promotion)).getText().toString());
        promotion.performClick();
        // start builds the activity from the intent the home started.
        DefaultBrowserActivity browser = start(DefaultBrowserActivity.class, next(home));
        assertEquals("Join the winter reading plan", ((TextView) browser.findViewById(R.id.tv_navi_header)).getText().toString());

        // the fifth day's sentence is an ad: four swipes on
        ViewPager days = home.findViewById(R.id.home_dailysent_pager);
        // setCurrentItem steps through indices 1 to 4 without animation and ends on index 4, the
        // fifth day. The pager then holds views around that page.
        for (int i = 1; i <= 4; i++) days.setCurrentItem(i, false);
        // A one-slot array lets the lambda store the view it finds, since a lambda can capture
        // only effectively final locals.
        View[] ad = new View[1];
        waitUntil("the ad", () -> {
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView text = days.getChildAt(i).findViewById(R.id.tv_EnglishSent);
                if ("A page a day all winter long".equals(text.getText().toString())) ad[0] = days.getChildAt(i);
            }
            return ad[0] != null;
        });
        ad[0].performClick();
        GlobalWebViewActivity page = start(GlobalWebViewActivity.class, next(home));
        assertEquals("Winter reading plan", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // the ad's page asks the bridge for the tutor's stored sign-in: only the tutor's own pages get it
        PreferenceStore.getInstance(app).putString("mtutor_loginInfo", "{\"access_token\":\"token-1\"}");
        BridgeWebView web = page.findViewById(R.id.webView);
        // The object the page sees as BridgeAndroid is taken from the shadow. Its call method is
        // invoked by reflection, as the page's script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("BridgeAndroid");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "voiceRequestFromWeb", "Log_In", "cb_1");
        // Ten rounds of a 100 ms sleep and a looper idle give any answer time to be posted.
        // Afterwards the last script run must not contain the token, because the loaded page is
        // not the lesson page.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("token-1"));
        // Once the WebView has loaded the lesson URL, the same request under a new callback id
        // must get an answer that contains the token.
        web.loadUrl(AppConfig.lessonUrl);
        call.invoke(bridge, "voiceRequestFromWeb", "Log_In", "cb_2");
        waitUntil("the sign-in", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("token-1"));
    }

    @Test
    public void theTranslateTabTranslatesTheTextItIsGiven() throws Exception {
        // index 1 opens the home on its translate tab, and query supplies the text to translate.
        Intent intent = new Intent(app, HomepageActivity.class).putExtra("index", 1).putExtra("query", "good morning");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        TextView result = home.findViewById(R.id.tv_translate_result);
        waitUntil("the translation", () -> result != null && "早上好".equals(result.getText().toString()));

        // the quick search hands over a text and its languages; the tab translates it again
        home.searchWithLanguages("thank you", "en", "zh-CHS");
        waitUntil("the second translation", () -> "谢谢你".equals(result.getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bar drawn over the day's picture as the device draws it
    public void theSearchFieldShowsOverTheDaysPictureAfterASearch() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ViewPager days = home.findViewById(R.id.home_dailysent_pager);
        // The wait lasts until the first day's image has a drawable, so the picture is behind the
        // bar in the drawn screen.
        waitUntil("the day's picture", () -> days.getChildCount() > 0
                && ((ImageView) days.getChildAt(0).findViewById(R.id.iv_sentence_item)).getDrawable() != null);
        // a search from the field, and back to the home at its top
        EditText field = home.findViewById(R.id.et_search);
        field.performClick();
        waitUntil("the search box", () -> home.findViewById(R.id.tv_search_close) != null && home.findViewById(R.id.tv_search_close).isShown());
        // Back, sent as a key down then a key up, closes the search box; the home is back once the
        // field is shown again.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil("the home", field::isShown);

        // drawnScreen returns a bitmap of the home as drawn.
        Bitmap drawn = drawnScreen(home);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // dp is the density rounded, so a density of 2.75 gives 3. The samples then fall 18 px
        // inside and 12 px outside the field's left edge, on its vertical centre.
        int y = at[1] + field.getHeight() / 2, dp = Math.round(home.getResources().getDisplayMetrics().density);
        // behind the hint, and the picture beside the bar (in its margin)
        int ground = drawn.getPixel(at[0] + 6 * dp, y), picture = drawn.getPixel(at[0] - 4 * dp, y);
        // A contrast of at least 2 between field and picture shows the bar stands out from the
        // picture. The 4.5 ratio for the hint against the field is the usual minimum for
        // normal-size text.
        assertTrue(ColorUtils.calculateContrast(ground, picture) >= 2);
        // the hint "Search a word" reads on the field as text needs
        assertTrue(ColorUtils.calculateContrast(field.getCurrentHintTextColor(), ground) >= 4.5);
    }
}
