package evratix.android.module.personalization;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import evratix.android.activity.R;
import evratix.android.module.personalization.activity.AboutActivity;
import evratix.android.module.offlineDownload.activity.OfflineDownloadActivity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.personalization.activity.setting_appearance_activity;
import evratix.android.module.personalization.activity.setting_feedback_activity;
import evratix.android.module.personalization.update.AppUpdater;
import evratix.android.query.QueryManager;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.schema.QueryResponse;
import evratix.android.service.BootCompleteReceiver;
import evratix.android.service.PushService;
import evratix.android.service.ShowNotificationReceiver;
import evratix.android.utility.AppConfig;
import evratix.android.utility.WebJsInterface;

import stubserver.AllStubs;
import stubserver.SettingsStub;
import stubserver.StubServer;

import java.io.StringReader;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitOnLooper;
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
        AllStubs.install();
    }

    /** A network option picked on the settings screen is saved when it closes and read back on the next start. */
    @Test
    public void networkOptionIsKeptAfterRestart() {
        ActivityController<BasicSettingActivity> c = Robolectric.buildActivity(BasicSettingActivity.class).setup();
        assertEquals("设置 手动", ((TextView) c.get().findViewById(R.id.tv_navi_header)).getText() + " " + ((TextView) c.get().findViewById(R.id.tv_manually)).getText());
        // the option's row holds its label, and once picked its check mark
        assertTrue(texts(c.get().findViewById(R.id.rl_manually)).contains(c.get().getString(R.string.Manually)));
        c.get().findViewById(R.id.rl_manually).performClick();
        ImageView check = c.get().findViewById(R.id.iv_manually);
        assertTrue(check.isShown() && check.getDrawable() != null);
        c.pause().stop().destroy();
        PersonalizationSettings.networkOption = 0;

        Robolectric.buildActivity(BasicSettingActivity.class).setup();
        assertEquals(2, PersonalizationSettings.networkOption);
    }

    /** The settings hub opens the look-up settings and About. */
    @Test
    public void settingsHubOpensItsScreens() {
        // The hub reads the settings that the app's start-up has opened.
        evratix.android.personalization.SettingUtility.getInstance(RuntimeEnvironment.getApplication());
        android.app.Activity a = Robolectric.buildActivity(evratix.android.personalization.activity.SettingActivity.class).setup().get();
        assertTrue(texts((android.view.View) a.findViewById(R.id.setting_lookup).getParent()).contains("查词设置\n显示设置\n离线词典\n关于\n"));
        a.findViewById(R.id.setting_lookup).performClick();
        assertEquals(BasicSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hub's update check says the app is up to date, and offers the update once the server has a newer one. */
    @Test
    public void settingsHubChecksForAnUpdate() throws Exception {
        evratix.android.personalization.SettingUtility.getInstance(RuntimeEnvironment.getApplication());
        android.app.Activity a = Robolectric.buildActivity(evratix.android.personalization.activity.SettingActivity.class).setup().get();
        SettingsStub.offer("dictdata.example", String.valueOf((int) valnevia.android.util.Const.VersionNumber));
        a.findViewById(R.id.setting_checkupdate).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("当前已是最新版本.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingsStub.offer("dictdata.example", String.valueOf((int) valnevia.android.util.Const.VersionNumber + 1));
        a.findViewById(R.id.setting_checkupdate).performClick();
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** An offered update whose package cannot be downloaded closes the download's progress dialog and says so. */
    @Test
    public void settingsHubUpdateThatFailsToDownloadSaysSo() throws Exception {
        evratix.android.personalization.SettingUtility.getInstance(RuntimeEnvironment.getApplication());
        android.app.Activity a = Robolectric.buildActivity(evratix.android.personalization.activity.SettingActivity.class).setup().get();
        SettingsStub.offer("dictdata.example", String.valueOf((int) valnevia.android.util.Const.VersionNumber + 1));
        a.findViewById(R.id.setting_checkupdate).performClick();
        waitOnLooper("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitOnLooper("the download's progress", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitOnLooper("the failed download", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.about_version)).getText().toString();
        assertEquals("Version " + AppConfig.versionName, text);
    }

    /** The font size picked on the appearance screen sizes the link text as it sizes the content text. */
    @Test
    public void pickedFontSizeSizesTheLinkText() {
        setting_appearance_activity a = Robolectric.buildActivity(setting_appearance_activity.class).setup().get();
        PreferenceStore store = PreferenceStore.getInstance(a);
        a.findViewById(R.id.rl_small).performClick();
        assertEquals(a.getResources().getDimension(evratix.android.utility.R.dimen.urlText_small), store.getUrlTextSize(), 0);
        a.findViewById(R.id.rl_large).performClick();
        assertEquals(a.getResources().getDimension(evratix.android.utility.R.dimen.urlText_large), store.getUrlTextSize(), 0);
        a.findViewById(R.id.rl_middle).performClick();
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

    /** The reminder service, started again by the system without its command, keeps the reminder it set. */
    @Test
    public void reminderServiceRestartedWithoutItsCommandKeepsTheReminder() {
        Context ctx = RuntimeEnvironment.getApplication();
        long at = System.currentTimeMillis() + 3600 * 1000;
        PushService service = Robolectric.buildService(PushService.class, new Intent(ctx, PushService.class).putExtra("time", at))
                .create().startCommand(0, 1).get();
        service.onStartCommand(null, 0, 2);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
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

    /** An error page instead of the package list closes the loading spinner and leaves the list empty. */
    @Test
    public void offlineScreenOutlivesAnErrorPage() throws Exception {
        StubServer.register("packages.example", req -> StubServer.Response.text(200, "text/html", "<html><body>Service Unavailable</body></html>"));
        OfflineDownloadActivity a = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitOnLooper("the list's answer", () -> !loading.isShowing());
        RecyclerView list = ((android.view.ViewGroup) a.findViewById(R.id.vp_download_list)).getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Tapped packages download, install, and then answer a look-up offline; a word they lack gets no answer.
     * The bilingual package adds its entries to the quick definitions, which the result page's header shows offline.
     */
    @Test
    public void offlinePackageAnswersALookUp() throws Exception {
        RecyclerView list = packageList();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(texts(list), texts(list).contains("点击下载"));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        evratix.android.module.offlineDownload.db.OfflineDownloadDao dao = evratix.android.module.offlineDownload.db.OfflineDownloadDao.getInstance();
        for (int i = 0; i < 100 && (android.text.TextUtils.isEmpty(dao.getDictName(1)) || android.text.TextUtils.isEmpty(dao.getDictName(2))); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        QueryManager.getInstance(RuntimeEnvironment.getApplication());
        QueryResponse r = DictionaryDatabase.getInstance().lookupOfflinePrimary("run");
        assertNotNull(r);
        assertEquals("经营", r.getWebResult().getExamples().get(0).getSenses().get(1).getText());
        assertNull(DictionaryDatabase.getInstance().lookupOfflinePrimary("walk"));

        r = DictionaryDatabase.getInstance().lookupMerged("run");
        assertEquals("经营", r.getWebResult().getExamples().get(0).getSenses().get(1).getText());
        evratix.android.query.schema.WordDetail sense = r.getExplanation().getEntries().get(0).getEntryGroup().getEntries().get(1);
        assertEquals("经营", sense.getUkPronunciationText());
        assertEquals("She runs a small shop.", sense.getExamples().get(0).getDetail().getEnglish());
        assertNull(DictionaryDatabase.getInstance().lookupMerged("walk"));

        // with no network the result page's header shows the quick-definition package's meanings
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        android.app.Activity page = Robolectric.buildActivity(evratix.android.activity.LEXSecondaryActivity.class,
                new Intent().putExtra("query", "quick")).setup().get();
        android.view.View header = page.findViewById(R.id.ll_lex_header);
        waitOnLooper("header", () -> header.isShown() && texts(header).contains("adj.\n快的; 敏捷的;"));
        assertFalse(texts(header), texts(header).contains("暂无释义"));
        // a word that no package holds: the built-in dictionary's meanings
        android.view.View builtIn = Robolectric.buildActivity(evratix.android.activity.LEXSecondaryActivity.class,
                new Intent().putExtra("query", "happy")).setup().get().findViewById(R.id.ll_lex_header);
        waitOnLooper("built-in header", () -> builtIn.isShown() && texts(builtIn).contains("adj.\n快乐的; 幸福的;"));
    }

    /**
     * Feedback typed into the feedback page for a looked-up word ("C#") reaches the feedback server, with the
     * whole word, the user's address and the system version that the page asks the screen's bridge for; the
     * thank-you page then closes the screen.
     */
    @Test
    @Config(shadows = PageLoadingWebView.class)
    public void feedbackReachesTheServer() throws Exception {
        PersonalizationSettings.userEmail = "user@mail.example";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), setting_feedback_activity.class).putExtra("query", "C#");
        setting_feedback_activity a = Robolectric.buildActivity(setting_feedback_activity.class, intent).setup().get();
        WebView page = a.findViewById(R.id.setting_feeds_webview);
        PageLoadingWebView browser = Shadow.extract(page);

        // The user fills in the page's form; the page's script fills "os" from the screen's bridge.
        Element form = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(browser.getPage()))).getElementsByTagName("form").item(0);
        Map<String, String> fields = new LinkedHashMap<>();
        NodeList inputs = form.getElementsByTagName("input");
        for (int i = 0; i < inputs.getLength(); i++) {
            Element input = (Element) inputs.item(i);
            if (input.hasAttribute("name")) fields.put(input.getAttribute("name"), input.getAttribute("value"));
        }
        fields.put("os", ((WebJsInterface) browser.getJavascriptInterface("AndroidWebView")).showInfoFromJs());
        fields.put("text", "例句太少");
        // Submitting the form (GET) is a navigation, which the screen's WebViewClient loads.
        StringBuilder submit = new StringBuilder(form.getAttribute("action"));
        for (Map.Entry<String, String> f : fields.entrySet()) {
            submit.append(submit.indexOf("?") < 0 ? '?' : '&').append(f.getKey()).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
        }
        browser.getWebViewClient().shouldOverrideUrlLoading(page, submit.toString());

        Map<String, String> sent = SettingsStub.feedback().get(SettingsStub.feedback().size() - 1);
        assertEquals("例句太少", sent.get("text"));
        assertEquals("C#", sent.get("query"));
        assertEquals("user@mail.example", sent.get("contact"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), sent.get("os"));
        assertTrue(browser.getPage(), browser.getPage().contains("window.close()"));
        browser.getWebChromeClient().onCloseWindow(page);
        assertTrue(a.isFinishing());
    }

    /** A link on the feedback page to another site opens in the browser; the feedback screen stays on its page. */
    @Test
    @Config(shadows = PageLoadingWebView.class)
    public void feedbackPageOpensOtherSitesInTheBrowser() throws Exception {
        setting_feedback_activity a = Robolectric.buildActivity(setting_feedback_activity.class).setup().get();
        WebView page = a.findViewById(R.id.setting_feeds_webview);
        PageLoadingWebView browser = Shadow.extract(page);
        browser.getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/campaign/winter");
        assertTrue(page.getUrl(), page.getUrl().startsWith(AppConfig.feedbackUrl));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/campaign/winter", opened.getDataString());
    }

    /** Cancelling the feedback page's file picker answers the page (with no file), so its upload input works again. */
    @Test
    @Config(shadows = PageLoadingWebView.class)
    public void feedbackPageHearsThatTheFilePickerWasCancelled() throws Exception {
        setting_feedback_activity a = Robolectric.buildActivity(setting_feedback_activity.class).setup().get();
        WebView page = a.findViewById(R.id.setting_feeds_webview);
        java.util.List<android.net.Uri[]> answers = new java.util.ArrayList<>();
        ((PageLoadingWebView) Shadow.extract(page)).getWebChromeClient().onShowFileChooser(page, answers::add, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** An image on the feedback page that fails to load leaves the page shown. */
    @Test
    @Config(shadows = PageLoadingWebView.class)
    public void feedbackPageStaysWhenAnImageFails() throws Exception {
        setting_feedback_activity a = Robolectric.buildActivity(setting_feedback_activity.class).setup().get();
        WebView page = a.findViewById(R.id.setting_feeds_webview);
        // the image's request: not the main frame (isForMainFrame() and the other flags answer false)
        android.webkit.WebResourceRequest image = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                android.webkit.WebResourceRequest.class.getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class}, (p, m, args) -> false);
        ((PageLoadingWebView) Shadow.extract(page)).getWebViewClient().onReceivedError(page, image, null);
        assertTrue(page.isShown());
    }

    /** The offline package list, a vertical list, leaves a gap below each row for its divider. */
    @Test
    public void theOfflinePackageListKeepsAGapBelowEachRowForItsDivider() throws Exception {
        RecyclerView list = packageList();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View first = list.getChildAt(0);
        assertTrue(first.getBottom() + " to " + list.getChildAt(1).getTop(), list.getChildAt(1).getTop() > first.getBottom());
        assertEquals(list.getWidth(), first.getWidth());
    }

    /** The offline download screen, with the package list shown once the server has answered. */
    private RecyclerView packageList() throws InterruptedException {
        OfflineDownloadActivity a = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = ((android.view.ViewGroup) a.findViewById(R.id.vp_download_list)).getChildAt(0).findViewById(R.id.recyclerView);
        }
        return list;
    }
}
