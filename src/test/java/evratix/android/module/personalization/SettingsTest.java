package evratix.android.module.personalization;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evratix.android.activity.R;
import evratix.android.module.personalization.activity.AboutActivity;
import evratix.android.module.offlineDownload.activity.OfflineDownloadActivity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.personalization.activity.setting_feedback_activity;
import evratix.android.module.personalization.update.AppUpdater;
import evratix.android.query.QueryManager;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.schema.QueryResponse;
import evratix.android.service.BootCompleteReceiver;
import evratix.android.service.ShowNotificationReceiver;
import evratix.android.utility.AppConfig;

import stubserver.SettingsStub;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void stubs() throws Exception {
        SettingsStub.install();
    }

    /** A network option picked on the settings screen is saved when it closes and read back on the next start. */
    @Test
    public void networkOptionIsKeptAfterRestart() {
        ActivityController<BasicSettingActivity> c = Robolectric.buildActivity(BasicSettingActivity.class).setup();
        c.get().findViewById(R.id.rl_manually).performClick();
        c.pause().stop().destroy();
        PersonalizationSettings.networkOption = 0;

        Robolectric.buildActivity(BasicSettingActivity.class).setup();
        assertEquals(2, PersonalizationSettings.networkOption);
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.about_version)).getText().toString();
        assertTrue(text, text.contains(AppConfig.versionName));
    }

    /** After boot, with quick search on, the app's notification is posted; any other action posts nothing. */
    @Test
    public void bootPostsTheQuickSearchNotification() {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        PersonalizationSettings.quickSearchOn = true;
        PersonalizationSettings.saveSettings(ctx);

        new BootCompleteReceiver().onReceive(ctx, new Intent("android.intent.action.SCREEN_ON"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        new BootCompleteReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** The daily-word reminder posts its notification and schedules the next one a day later. */
    @Test
    public void reminderPostsNotificationAndSchedulesTheNext() {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        long before = System.currentTimeMillis();
        new ShowNotificationReceiver().onReceive(ctx, new Intent());
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("今天该背单词啦", shadowOf(n).getContentTitle().toString());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        long time = next.getLongExtra("time", 0);
        assertTrue(time >= before - 1000 + 24L * 3600 * 1000 && time <= System.currentTimeMillis() + 24L * 3600 * 1000);
    }

    /** The update check reports an optional update only while the server offers a newer version. */
    @Test
    public void updateCheckFollowsTheOfferedVersion() {
        AppUpdater updater = new AppUpdater(RuntimeEnvironment.getApplication(), true);
        SettingsStub.offer(String.valueOf(AppConfig.dataVersion + 1));
        assertEquals(updater.optionalUpdateState, updater.resolveUpdateState());
        SettingsStub.offer(String.valueOf(AppConfig.dataVersion));
        assertEquals(updater.noUpdateState, updater.resolveUpdateState());
    }

    /** The offline download screen lists the packages that the package server offers. */
    @Test
    public void offlineScreenListsTheServersPackages() throws Exception {
        assertEquals(2, packageList().getAdapter().getItemCount());
    }

    /** A tapped package downloads, installs, and then answers a look-up offline; a word it lacks gets no answer. */
    @Test
    public void offlinePackageAnswersALookUp() throws Exception {
        RecyclerView list = packageList();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        String dict = "";
        for (int i = 0; i < 100 && dict.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dict = evratix.android.module.offlineDownload.db.OfflineDownloadDao.getInstance().getDictName(1);
        }
        QueryManager.getInstance(RuntimeEnvironment.getApplication());
        QueryResponse r = DictionaryDatabase.getInstance().lookupOfflinePrimary("run");
        assertNotNull(r);
        assertEquals("经营", r.getWebResult().getSenseGroups().get(0).getSenses().get(1).getText());
        assertNull(DictionaryDatabase.getInstance().lookupOfflinePrimary("walk"));
    }

    /** The feedback screen opens the feedback page for the looked-up word, with the user's address to answer to. */
    @Test
    public void feedbackOpensThePageForTheWord() {
        PersonalizationSettings.userEmail = "user@mail.example";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), setting_feedback_activity.class).putExtra("query", "apple");
        setting_feedback_activity a = Robolectric.buildActivity(setting_feedback_activity.class, intent).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) a.findViewById(R.id.setting_feeds_webview);
        assertEquals(AppConfig.feedbackUrl + "&query=apple&contact=user@mail.example", shadowOf(page).getLastLoadedUrl());
    }

    /** The offline download screen, with the package list shown once the server has answered. */
    private RecyclerView packageList() throws InterruptedException {
        OfflineDownloadActivity a = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = (RecyclerView) ((android.view.ViewGroup) a.findViewById(R.id.vp_download_list)).getChildAt(0).findViewById(R.id.recyclerView);
        }
        return list;
    }
}
