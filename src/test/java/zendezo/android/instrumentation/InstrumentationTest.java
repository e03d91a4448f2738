/*
 * Tests two event pipelines against stubs installed in setUp. One is InstrumentationLogger, whose
 * unsent entries sit in an InstrumentationStorage; the other is StatsManager, whose entries sit in
 * an EventStore. Events come in through activities or through direct log, record and addEntry
 * calls. They are sent by leaving a screen or by SubmitPendingLogs and flushIfAllowed with a
 * network condition, after which the stub's RECEIVED uploads and the stores' contents are checked.
 * Network state is set through the ConnectivityManager shadow, and since sending runs off the test
 * thread, outcomes are polled with await.
 */
package zendezo.android.instrumentation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import evratix.android.activity.QuickSearchActivity;
import evratix.android.activity.R;
import evratix.android.activity.ResultPageActivity;
import stubserver.AllStubs;
import stubserver.InstrumentationStub;
import valnevia.android.analytics.EventType;
import valnevia.android.analytics.SendMode;
import valnevia.android.analytics.StatsManager;
import valnevia.android.instrumentation.LoggerWithQuasar;

import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstrumentationTest {
    /**
     * The Robolectric application, read after the singletons are cleared. Every getInstance call
     * and store constructor in these tests takes it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        InstrumentationStub.clear();
        // the loggers are per-process singletons: each test starts a fresh process's worth
        for (Class<?> c : new Class<?>[] {InstrumentationLogger.class, InstrumentConfig.class,
                LoggerWithQuasar.class, StatsManager.class, valnevia.android.analytics.GuidStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose type is the class itself are nulled, so other statics keep
                // their values. The next getInstance then builds a new instance.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void resultPageViewAndLookUpAreStoredAndSentWhenThePageIsLeft() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network active so that both the look-up and the later page-view
        // send can go out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a word opened on the result page, as the web browser page's search opens it
        ActivityController<ResultPageActivity> page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("query", "run")).setup();
        View encn = page.get().findViewById(R.id.ll_encnLexicon_frame);
        waitOnLooper("online definitions", () -> encn.getVisibility() == View.VISIBLE);

        // the look-up is sent at once; the page view waits in the storage until the page is left
        await(() -> InstrumentationStub.eventsNamed("wordSearch").size() == 1);
        // Exactly one stored entry, the page view, while wordSearch has already arrived. 20 is
        // just a fetch limit above what this test stores.
        await(() -> storage().retrieveUnsubmittedEntries(20).size() == 1);
        assertTrue(storage().retrieveUnsubmittedEntries(20).get(0).LogContent.contains("\"name\":\"ResultPageActivity\""));
        assertTrue(InstrumentationStub.eventsNamed("ResultPageActivity").isEmpty());

        page.pause().stop();
        // Leaving the page sends the stored view, so the storage empties and the stub receives a
        // ClientInst page view. wordSearch still counting 1 shows the earlier look-up was not sent
        // a second time.
        await(() -> storage().retrieveUnsubmittedEntries(20).isEmpty());
        InstrumentationStub.Event view = InstrumentationStub.eventsNamed("ResultPageActivity").get(0);
        assertEquals("Event.ClientInst", view.type);
        assertEquals("CI.PageView", view.data.get("T"));
        assertEquals(1, InstrumentationStub.eventsNamed("wordSearch").size());
        InstrumentationStub.Upload last = InstrumentationStub.RECEIVED.get(InstrumentationStub.RECEIVED.size() - 1);
        assertEquals(InstrumentationLogger.getInstance(app).getAppUniqueId(), last.clientId);
        assertEquals(InstrumentationConstString.UserAgent, last.userAgent);
    }

    @Test
    public void aWordCopiedIntoTheQuickSearchIsStoredOfflineAndSentOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the starting active network so it can be restored later. Setting null makes the
        // device offline while the copied word is logged.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // the float window hands the copied text to the quick search
        QuickSearchActivity quick = Robolectric.buildActivity(QuickSearchActivity.class, new Intent(app, QuickSearchActivity.class)
                .putExtra("valnevia.android.quicksearch.Clipdata", "hello")).setup().get();
        assertEquals("hello", ((TextView) quick.findViewById(R.id.quick_input)).getText().toString());
        // A short pause gives any send a chance to run before asserting that nothing arrived. The
        // entry is then found in the StatsManager's EventStore, not in the logger's storage.
        Thread.sleep(300);
        assertTrue(InstrumentationStub.RECEIVED.isEmpty());
        List<valnevia.android.analytics.LogEntry> stored = statsStore().takeRecent(20);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).content.contains("\"name\":\"copySearch\""));

        // back online, the next flush (as the screens do when left) delivers it
        shadowOf(cm).setActiveNetworkInfo(mobile);
        StatsManager.getInstance(app).flushIfAllowed(EventType.AnyNetwork);
        await(() -> InstrumentationStub.eventsNamed("copySearch").size() == 1);
        await(() -> statsStore().takeRecent(20).isEmpty());
    }

    @Test
    public void wifiConditionWaitsForWifiAndNothingIsSentOffline() throws Exception {
        InstrumentationLogger logger = InstrumentationLogger.getInstance(app);
        // One batch entry stays stored through both held-back submits, so each SubmitPendingLogs
        // call below has something it could send.
        logger.log(SendingType.Batch, event("queued"), InstrumentEvents.GeneralEventName);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // on mobile data: WIFI holds the logs back
        logger.SubmitPendingLogs(SendingCondition.WIFI);
        // offline: not even AnyNetwork sends
        shadowOf(cm).setActiveNetworkInfo(null);
        logger.SubmitPendingLogs(SendingCondition.AnyNetwork);
        Thread.sleep(500);
        // Half a second after both calls, nothing has arrived and the entry is still stored, so
        // neither the WIFI nor the offline AnyNetwork call sent it.
        assertTrue(InstrumentationStub.RECEIVED.isEmpty());
        assertEquals(1, storage().retrieveUnsubmittedEntries(20).size());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is set both as the per-type network and as the active one. The WIFI submit then
        // delivers the queued entry and empties the storage.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        logger.SubmitPendingLogs(SendingCondition.WIFI);
        await(() -> InstrumentationStub.eventsNamed("queued").size() == 1);
        await(() -> storage().retrieveUnsubmittedEntries(20).isEmpty());
    }

    @Test
    public void aFailedUploadKeepsTheLogsForTheNextSend() throws Exception {
        InstrumentationLogger logger = InstrumentationLogger.getInstance(app);
        String host = InstrumentationConstString.HostUrl;
        // Points the host at port 9 of the stub address so the click's upload fails. The finally
        // block restores the host even if the sleep throws, keeping later sends on the stub.
        InstrumentationConstString.HostUrl = "http://" + System.getProperty("stub.address") + ":9/";
        try {
            logger.addClickEvent("lostClick");
            Thread.sleep(1000);
        } finally {
            InstrumentationConstString.HostUrl = host;
        }
        // The click whose upload failed is still stored, and the next SubmitPendingLogs delivers
        // it.
        assertEquals(1, storage().retrieveUnsubmittedEntries(20).size());

        logger.SubmitPendingLogs(SendingCondition.AnyNetwork);
        await(() -> InstrumentationStub.eventsNamed("lostClick").size() == 1);
        await(() -> storage().retrieveUnsubmittedEntries(20).isEmpty());
    }

    @Test
    public void pendingLogsGoInGroupsOfTenAndExpiredOnesAreDropped() throws Exception {
        InstrumentationLogger logger = InstrumentationLogger.getInstance(app);
        for (int i = 0; i < 22; i++) {
            logger.log(SendingType.Batch, event("batch" + i), InstrumentEvents.GeneralEventName);
        }
        long day = 24L * 60 * 60 * 1000;
        // addAged writes straight into the logger's storage with a backdated time, so each age is
        // counted back from now.
        addAged("tenDaysOld", 10 * day);
        addAged("monthOld", 31 * day);

        logger.SubmitPendingLogs(SendingCondition.AnyNetwork);
        // 22 batch entries plus the ten-day-old and month-old ones make 24 stored. With the
        // month-old one dropped, 23 arrive, in uploads of 10, 10 and 3 once sorted.
        await(() -> InstrumentationStub.events().size() == 23);
        List<Integer> sizes = new ArrayList<>();
        for (InstrumentationStub.Upload u : InstrumentationStub.RECEIVED) sizes.add(u.events.size());
        Collections.sort(sizes);
        assertEquals(List.of(3, 10, 10), sizes);
        assertEquals(1, InstrumentationStub.eventsNamed("tenDaysOld").size());
        assertTrue(InstrumentationStub.eventsNamed("monthOld").isEmpty());
        // 50 is above the 24 stored, so an empty result means every entry, sent or dropped, has
        // left the storage.
        await(() -> storage().retrieveUnsubmittedEntries(50).isEmpty());
    }

    @Test
    public void statsManagerStoresBatchEventsAndFlushesThemOverHttps() throws Exception {
        StatsManager stats = StatsManager.getInstance(app);
        HashMap<String, String> fields = event("copySearch");
        stats.record(SendMode.Batch, fields, "Event.ClientInst");
        Thread.sleep(300);
        assertTrue(InstrumentationStub.RECEIVED.isEmpty());

        // No Wi-Fi network is set in this test, so the WIFI flush sends nothing. The AnyNetwork
        // flush then delivers the event with the manager's guid as client id.
        stats.flushIfAllowed(EventType.WIFI);
        Thread.sleep(300);
        assertTrue(InstrumentationStub.RECEIVED.isEmpty());

        stats.flushIfAllowed(EventType.AnyNetwork);
        await(() -> InstrumentationStub.eventsNamed("copySearch").size() == 1);
        assertEquals(stats.getGuid(), InstrumentationStub.RECEIVED.get(0).clientId);

        stats.fetchHomepage();
        // fetchHomepage makes one SOAP call, and its theme parameter must end with the manager's
        // guid.
        await(() -> InstrumentationStub.SOAP_CALLS.size() == 1);
        assertEquals("{dict.android.3.7.3}" + stats.getGuid(), InstrumentationStub.SOAP_CALLS.get(0).get("theme"));
    }

    @Test
    public void logsNotYetSentOutliveARestartEachInItsOwnStore() throws Exception {
        InstrumentationStorage logs = new InstrumentationStorage(app);
        valnevia.android.analytics.EventStore stats = new valnevia.android.analytics.EventStore(app);
        Thread.sleep(300);
        for (int i = 0; i < 3; i++) logs.addEntry(entry("<E>page" + i + "</E>"));
        // Entry ids are taken to start at 0 in add order, so deleting 0 and 1 leaves page2 as the
        // one unsent page log.
        logs.deleteEntry("0"); // sent
        logs.deleteEntry("1");
        valnevia.android.analytics.LogEntry click = new valnevia.android.analytics.LogEntry();
        click.content = "<E>click</E>";
        click.time = new Timestamp(System.currentTimeMillis());
        stats.append(click);
        Thread.sleep(1500); // the stores' first save

        // the next start of the app reads them back
        InstrumentationStorage logsAgain = new InstrumentationStorage(app);
        valnevia.android.analytics.EventStore statsAgain = new valnevia.android.analytics.EventStore(app);
        Thread.sleep(300);
        List<LogEntry> keptLogs = logsAgain.retrieveUnsubmittedEntries(20);
        assertEquals(1, keptLogs.size());
        assertEquals("<E>page2</E>", keptLogs.get(0).LogContent);
        List<valnevia.android.analytics.LogEntry> keptStats = statsAgain.takeRecent(20);
        assertEquals(1, keptStats.size());
        assertEquals("<E>click</E>", keptStats.get(0).content);
        // a new entry doesn't take the id of the one read back
        logsAgain.addEntry(entry("<E>next</E>"));
        // Two entries after the add show that next went in beside page2 rather than over it.
        assertEquals(2, logsAgain.retrieveUnsubmittedEntries(20).size());
    }

    @Test
    public void anEventLoggedRightAtTheNextStartKeepsTheStoredOnes() throws Exception {
        new InstrumentationStorage(app).addEntry(entry("<E>stored</E>"));
        new valnevia.android.analytics.EventStore(app).append(stat("<E>stored</E>"));
        Thread.sleep(1500); // the stores' first save

        // the next start logs its launch before the stores have read their files back
        InstrumentationStorage logs = new InstrumentationStorage(app);
        // The add comes straight after construction, before the 300 ms pause. Each store must then
        // hold two entries: the earlier stored one and the launch.
        logs.addEntry(entry("<E>launch</E>"));
        valnevia.android.analytics.EventStore stats = new valnevia.android.analytics.EventStore(app);
        stats.append(stat("<E>launch</E>"));
        Thread.sleep(300);
        assertEquals(2, logs.retrieveUnsubmittedEntries(20).size());
        assertEquals(2, stats.takeRecent(20).size());
    }

    @Test
    public void aRawLogWithALineBreakAndATabIsReadBackWhole() throws Exception {
        new valnevia.android.analytics.EventStore(app).append(stat("<E>first line\r\nsecond\tline</E>"));
        Thread.sleep(1500); // the store's first save

        valnevia.android.analytics.EventStore stats = new valnevia.android.analytics.EventStore(app);
        Thread.sleep(300);
        // The content holds a CR LF pair and a tab. A new store must return it unchanged as one
        // entry.
        assertEquals("<E>first line\r\nsecond\tline</E>", stats.takeRecent(20).get(0).content);
    }

    /**
     * Builds an entry for the analytics EventStore, whose fields are content and time, unlike the
     * logger's LogEntry below.
     */
    private static valnevia.android.analytics.LogEntry stat(String content) {
        valnevia.android.analytics.LogEntry entry = new valnevia.android.analytics.LogEntry();
        entry.content = content;
        entry.time = new Timestamp(System.currentTimeMillis());
        return entry;
    }

    /**
     * The unqualified LogEntry is the one in this test's own package. It is the type
     * InstrumentationStorage takes, with LogContent and LogDateTime fields.
     */
    private static LogEntry entry(String content) {
        LogEntry entry = new LogEntry();
        entry.LogContent = content;
        entry.LogDateTime = new Timestamp(System.currentTimeMillis());
        return entry;
    }

    /**
     * T holds the click event type. name is the field these tests look events up by with
     * eventsNamed.
     */
    private static HashMap<String, String> event(String name) {
        HashMap<String, String> data = new HashMap<>();
        data.put("T", InstrumentEvents.CIClick);
        data.put("Client", InstrumentEvents.CurrentClient);
        data.put("name", name);
        return data;
    }

    private void addAged(String name, long age) throws Exception {
        LogEntry entry = new LogEntry();
        // The content is written by hand in the stored XML form, with TS 0 and the name in a CDATA
        // JSON, so only LogDateTime carries the age.
        entry.LogContent = "<E><T>" + InstrumentEvents.GeneralEventName + "</T><TS>0</TS><D><![CDATA[{\"name\":\"" + name + "\"}]]></D></E>";
        entry.LogDateTime = new Timestamp(System.currentTimeMillis() - age);
        storage().addEntry(entry);
    }

    private InstrumentationStorage storage() throws Exception {
        // Reads the logger singleton's _logDataProxy, the same storage its sends drain, instead of
        // opening a second store over the same data.
        Field f = InstrumentationLogger.class.getDeclaredField("_logDataProxy");
        f.setAccessible(true);
        return (InstrumentationStorage) f.get(InstrumentationLogger.getInstance(app));
    }

    private valnevia.android.analytics.EventStore statsStore() throws Exception {
        Field f = StatsManager.class.getDeclaredField("store");
        f.setAccessible(true);
        return (valnevia.android.analytics.EventStore) f.get(StatsManager.getInstance(app));
    }

    /**
     * A ConcurrentModificationException while the condition reads a store counts as not yet true,
     * so await checks again.
     */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (java.util.ConcurrentModificationException e) {
            return false; // the sending thread was removing entries
        }
    }

    /**
     * Polls every 50 ms for up to 10 s. The assertFalse fails the test once the deadline has
     * passed and the condition still doesn't hold.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            Thread.sleep(50);
        }
    }
}
