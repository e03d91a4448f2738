/*
 * Checks the shared date and network helpers, and the lifecycle binding of the MVP base screen,
 * under Robolectric inside the app's own application object. The date test ties the day-string and
 * epoch-day conversions to each other. The network test drives the shadow ConnectivityManager
 * through Wi-Fi, mobile, disconnected and absent connections. The screen test runs an activity
 * through its whole lifecycle while an RxJava subject is bound to it.
 */
package evratix.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.mvp.activity.WordShowPositionActivity;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the shared helpers that the update check and the Wi-Fi-only lookups rest on, run in the
 * app's own application.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    /** The update check stores formatDate(today + 5) and compares parseEpochDay of it with today. */
    @Test
    public void dayStringsAndEpochDaysAgree() {
        // Both values are read at almost the same moment. They match only if DateUtil counts days
        // in the same default zone that SimpleDateFormat uses here.
        long today = DateUtil.getCurrentEpochDay();
        String localToday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        assertEquals(localToday, DateUtil.getTodayDate());
        assertEquals(localToday, DateUtil.formatDate(today));
        assertEquals(DateUtil.formatDate(today - 1), DateUtil.getYesterdayDate());
        // Formatting today + 5 and parsing it back must give today + 5. The next line makes sure
        // the result is not collapsed to today, which would make a stored future day look due at
        // once.
        assertEquals(today + 5, DateUtil.parseEpochDay(DateUtil.formatDate(today + 5)));
        assertNotEquals(today, DateUtil.parseEpochDay(DateUtil.formatDate(today + 5)));
        // With 0 days added, the result is simply the parsed instant in epoch milliseconds. The
        // 'GMT' in the pattern is quoted literal text, not a zone field.
        assertEquals(1522540800000L, DateUtil.addDaysToDate("1 Apr 2018 00:00:00 GMT", "dd MMM yyyy HH:mm:ss 'GMT'", 0));
        // The value ends in 000, so it has no millisecond part. A timestamp format without
        // milliseconds still round-trips it exactly.
        assertEquals(1234567890000L, DateUtil.parseUtcTimestamp(DateUtil.formatUtcTimestamp(1234567890000L)));
    }

    /** Wi-Fi is type 0 (the only one the Wi-Fi-only setting allows), other networks 1, none -1. */
    @Test
    public void networkTypeFollowsTheActiveConnection() {
        Context app = RuntimeEnvironment.getApplication();
        // This proves Robolectric created the app's own application class, so code that reaches
        // the application through getInstance sees the same context the test configures.
        assertSame(app, BingDictionaryApplication.getInstance());
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, availability and
        // state. Across the cases below only the type and the connected state change.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, NetworkUtil.getNetworkType(app));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkUtil.getNetworkType(app));

        // A Wi-Fi network that is not connected also counts as no network (-1), so the helper
        // looks at the connection state and not only at the type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, NetworkUtil.getNetworkType(app));

        // A null active network, meaning no connection at all, gives -1 as well.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtil.getNetworkType(app));
    }

    /**
     * A BaseActivity2 screen has its presenter attached before initData (the word order screen
     * lists the sections its presenter loads), and a request stream bound to the screen stops
     * delivering once the screen is destroyed.
     */
    @Test
    public void mvpScreenGetsDataWhileAliveAndNoneAfterDestroy() {
        // setup() runs create, start, resume and visible, so initData has already run before the
        // list is read.
        org.robolectric.android.controller.ActivityController<WordShowPositionActivity> controller =
                Robolectric.buildActivity(WordShowPositionActivity.class).setup();
        WordShowPositionActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.rv);
        // A non-empty adapter shows that the presenter was attached in time to load the sections
        // during initData.
        assertTrue(list.getAdapter().getItemCount() > 0);

        PublishSubject<Integer> answers = PublishSubject.create();
        final List<Integer> delivered = new ArrayList<>();
        // bindRxLifeCycle supplies a transformer. Composing it before subscribe is what ties this
        // subscription to the screen's lifecycle.
        answers.compose(screen.<Integer>bindRxLifeCycle()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer value) {
                delivered.add(value);
            }
        });
        // The first value is emitted while the screen is resumed. The second is emitted after
        // destroy and must not arrive.
        answers.onNext(1);
        controller.pause().stop().destroy();
        answers.onNext(2);

        assertEquals(Arrays.asList(1), delivered);
        // No observers left means the binding disposed the upstream subscription, rather than
        // merely dropping the values.
        assertFalse(answers.hasObservers());
    }
}
