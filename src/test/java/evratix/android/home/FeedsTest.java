/*
 * Checks the home feed path against the stubbed feed service. fetch runs FeedFetchTask with
 * arguments shaped like HomepageFragment's and waits for its callback. The items are then bound
 * through FeedAdapter into a RecyclerView on a bare host activity, and a clicked row's intent is
 * followed into the browser screen. The paging test sends the uuids already shown and the earliest
 * shown date as the cursor, with direction up. It then checks that the next page continues after
 * the shown feeds and repeats none of them.
 */
package evratix.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import evratix.android.activity.R;
import evratix.android.adapter.home.FeedAdapter;
import evratix.android.data.HomePage.FeedCollection;
import evratix.android.data.HomePage.XTFeed;
import evratix.android.feeds.FeedFetchTask;
import evratix.android.module.browsers.activity.HomeFeedBrowserActivity;
import evratix.android.module.personalization.PreferenceStore;
import stubserver.AllStubs;
import stubserver.HomeStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's feeds: fetched from the feed service (stubserver.HomeStub) by feeds.FeedFetchTask
 * as HomepageFragment asks for them, listed by adapter.home.FeedAdapter, and a feed opens in
 * HomeFeedBrowserActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        // The preference store instance is created with the application before any fetch, as on
        // the home page.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // A plain Activity serves as the host. The activities it starts are recorded by its
        // shadow, which the click check reads.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the fetch with the arguments that HomepageFragment.loadFeeds passes. */
    private FeedCollection fetch(String viewed, String cursor, String direction, String size) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // The viewed ids, cursor, direction and size are passed as JSON text: "[]" for no ids,
        // "null" for no cursor, and a quoted string for the direction.
        new FeedFetchTask(result::set, host).execute("device", viewed, cursor, direction, size);
        // The task posts its result to the main looper. Up to 100 rounds of idling plus a 50 ms
        // sleep wait for the callback to fill the reference.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull("no feeds", result.get());
        return (FeedCollection) result.get();
    }

    @Test
    public void theFeedsAreListedAndAFeedOpensInTheBrowser() throws Exception {
        // Ten feeds are asked for but seven come back.
        FeedCollection feeds = fetch("[]", "null", "\"down\"", "10");
        assertEquals(7, feeds.items.size());

        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new FeedAdapter(host, feeds.items, null));
        host.setContentView(list);
        // The RecyclerView has no window, so it is measured and laid out by hand, 1080 px wide and
        // at most 4000 px tall, to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        View first = list.getChildAt(0);
        assertEquals("Ten phrasal verbs for the office", ((TextView) first.findViewById(R.id.tv_xtfeeds_title)).getText().toString());
        assertEquals("Campus English", ((TextView) first.findViewById(R.id.tv_xtfeeds_publisher)).getText().toString());

        // The click must start the browser screen with the feed's address in the URL extra. The
        // browser then shows the same title and publisher, so the intent carries those too.
        first.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(HomeFeedBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/article/f001", open.getStringExtra("URL"));

        HomeFeedBrowserActivity browser = Robolectric.buildActivity(HomeFeedBrowserActivity.class, open).setup().get();
        assertEquals("Ten phrasal verbs for the office",
                ((TextView) browser.findViewById(R.id.tv_xtfeeds_title)).getText().toString());
        assertEquals("Campus English", ((TextView) browser.findViewById(R.id.tv_xtfeeds_publisher)).getText().toString());
    }

    @Test
    public void loadingMoreBringsTheOlderFeedsNotYetShown() throws Exception {
        FeedCollection shown = fetch("[]", "null", "\"down\"", "2");
        // Asking for 2 gives 3 items, the extra one being the promotion, with f001 first.
        assertEquals(3, shown.items.size()); // and the promotion
        assertEquals("f001", ((XTFeed) shown.items.get(0)).uuid);

        // load-more: the ids shown so far and the earliest date as the cursor, direction up
        FeedCollection more = fetch(shown.toUuidJson(), "\"" + shown.formatEarliestDate() + "\"", "\"up\"", "10");
        assertEquals(4, more.items.size());
        assertEquals("f003", ((XTFeed) more.items.get(0)).uuid);
        // Every item of the second page is cast to XTFeed, so this loop also requires that the
        // page hold no promotion entry.
        for (Object item : more.items.values()) {
            if ("f001".equals(((XTFeed) item).uuid) || "f002".equals(((XTFeed) item).uuid)) {
                fail("a feed already shown came again");
            }
        }
    }
}
