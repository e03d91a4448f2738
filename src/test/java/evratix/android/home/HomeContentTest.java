/*
 * Tests the home page's daily-content cache against the stub services. setUp installs the stubs
 * and gives the preference store and the context holder the test application before each test. Two
 * tests start a full refresh and then poll the main looper until a result appears. One checks the
 * cached pages. The other checks the daily sentence book and the sentence pager that opens on it.
 * The third builds a tip on a plain activity and checks that a tap removes it and calls its
 * listener.
 */
package evratix.android.home;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.Robolectric;

import evratix.android.activity.HomeSentenceActivity;
import evratix.android.activity.R;
import evratix.android.utility.AppContextHolder;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.dynamictips.DynamicTipRelativeLayout;
import evratix.android.module.dynamictips.DynamicTipView;
import evratix.android.module.dynamictips.ToolTipConfig;
import evratix.android.cache.CachedPage;
import evratix.android.cache.PageCache;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.DateUtil;
import stubserver.AllStubs;
import stubserver.HomeStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's daily content (cache.PageCache): fetched from the daily-items service
 * (stubserver.HomeStub), kept per day, and read back for the word of the day, the daily sentence
 * and the news of the last days.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stubs are installed before any code under test runs, so the refreshes below are
        // answered by them.
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // as the home page does before it loads its content (HomepageActivity.onCreate)
        PreferenceStore.getInstance(app);
        // The holder gets the same application, so code that looks the context up there sees the
        // test's application.
        AppContextHolder.setContext(app);
    }

    @Test
    public void theDailyContentOfTheServiceBecomesTodaysPageAndTheDaysBefore() throws Exception {
        PageCache cache = new PageCache();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Only the error and refresh callbacks record an outcome, and the first one recorded ends
        // the polling loop below. An error makes the later assertEquals fail with the error text
        // in its message.
        cache.listener = new PageCache.PageCacheListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onError(String error) {
                outcome.set("error " + error);
            }

            @Override
            public void onRefreshed(boolean isRefresh) {
                outcome.set("refreshed");
            }
        };
        // The test treats the refresh as asynchronous, so the outcome is checked only after the
        // loop below.
        cache.refreshAll(app, true, false);
        // The loop runs at most 100 rounds, each moving the main looper on by 100 ms and sleeping
        // 50 ms of real time so background threads can finish. That caps the wait at about 5 s
        // real and 10 s looper time; a null outcome then fails the assertion.
        for (int i = 0; i < 100 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("refreshed", outcome.get());

        CachedPage today = cache.takeCurrentPage();
        // The current page must be stamped with today's epoch day as DateUtil reports it.
        assertEquals(DateUtil.getCurrentEpochDay(), today.timestamp);
        assertEquals("resilient", today.getDetail().word);
        assertEquals("有适应力的；能复原的", today.getDetail().definition);
        assertEquals("Every day is a fresh start.", today.getExtra().english);
        assertEquals("Learning a language one page a day", today.getHeader().title);
        // The expected link ends in the page's timestamp, so the stub builds each day's link from
        // its day number.
        assertEquals("https://news.example/daily/" + today.timestamp, today.getHeader().linkUrl);

        // the earlier days are kept too, and a new start finds today's page stored
        CachedPage before = cache.findPageBefore(3);
        assertNotNull(before);
        assertEquals("practice", before.getDetail().word);
        // A new PageCache instance still reads back today's refreshed word as its latest page.
        assertEquals("resilient", new PageCache().latestPage().getDetail().word);
    }

    @Test
    public void theDailySentencesOpenInTheSentencePager() throws Exception {
        new PageCache().refreshAll(app, true, false);
        // Only the refresh's effect on the daily sentence book is observed here, so the poll waits
        // until the book holds four sentences or 100 rounds pass.
        for (int i = 0; i < 100 && SentenceBookManager.getDailyBook().getSentenceCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // the fifth day holds an ad, not a sentence
        assertEquals(4, SentenceBookManager.getDailyBook().getSentenceCount());

        // as the home page's daily sentence opens it (HomepageFragment.bindDailySentence)
        Intent intent = new Intent(app, HomeSentenceActivity.class).putExtra("count", 4).putExtra("offset", 1).putExtra("isHomepage", true);
        // setup() runs create, start and resume, so the pager exists and should open on page
        // offset 1.
        HomeSentenceActivity pager = Robolectric.buildActivity(HomeSentenceActivity.class, intent).setup().get();
        ViewPager pages = pager.findViewById(R.id.home_sentence_pager);
        assertEquals(1, pages.getCurrentItem());
        boolean shown = false;
        // Child order need not follow page position in a ViewPager, so every child is searched for
        // the second sentence.
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView text = pages.getChildAt(i).findViewById(R.id.tv_EnglishSent);
            if (text != null && "Knowledge is a treasure that follows its owner everywhere.".equals(text.getText().toString())) {
                shown = true;
            }
        }
        assertTrue("the second sentence is on a page", shown);
    }

    @Test
    public void aTappedTipClosesAndTellsItsListener() {
        // A bare Activity hosts the tip layout, so the tip is exercised apart from any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicTipRelativeLayout host = new DynamicTipRelativeLayout(activity);
        TextView anchor = new TextView(activity);
        anchor.setText("word");
        host.addView(anchor);
        activity.setContentView(host);
        // showTip returns the tip view it placed for the anchor, and the click listener is set on
        // that view.
        DynamicTipView tip = host.showTip(new ToolTipConfig().setText("Tap a word to look it up"), anchor);
        AtomicReference<DynamicTipView> tapped = new AtomicReference<>();
        tip.setOnToolTipViewClickedListener(tapped::set);
        // Idling runs any layout work posted by showTip before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        tip.performClick();
        assertEquals(tip, tapped.get());
        // A null parent after the tap means the tip was removed from the host layout.
        assertNull(tip.getParent());
    }
}
