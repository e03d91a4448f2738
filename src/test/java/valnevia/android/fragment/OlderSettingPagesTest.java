/*
 * Robolectric tests of the settings, about and offline download pages shown on MainActivity. show
 * builds a new MainActivity and commits the page into activity_blank. Stubs are installed before
 * each test. SettingsStub.offer sets the version number that the update check receives. After a
 * dictionary download, the test searches a fresh MainActivity and compares definition text sizes
 * under two font settings by writing SettingUtil's static array.
 */
package valnevia.android.fragment;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import valnevia.android.util.Const;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.SettingUtil;

import stubserver.AllStubs;
import stubserver.SettingsStub;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.next;
import static evratix.android.ScreenSteps.texts;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, about and offline dictionary pages of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingPagesTest {

    @Before
    public void stubs() throws Exception {
        AllStubs.install();
        // The download page keeps the last list it fetched under this fixed path; the test starts without one.
        new File("/data/data/evratix.android.activity/download.xml").delete();
        bindRadioService();
    }

    /**
     * commitNow attaches the page at once, so its views can be clicked right after show returns.
     */
    private static MainActivity show(Fragment page, String tag) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, page, tag).commitNow();
        return main;
    }

    /** The lookup row opens the lookup settings; the update check reports no update, then the newer version the server offers. */
    @Test
    public void settingsOpenLookupAndCheckForUpdates() throws Exception {
        MainActivity main = show(new SettingFragment(), "setting");
        main.findViewById(R.id.setting_lookup).performClick();
        // next returns the activity the lookup row started.
        assertEquals(BasicSettingActivity.class.getName(), next(main).getComponent().getClassName());

        // Offering the app's own version number makes the check find nothing newer.
        SettingsStub.offer("dictdata.example", String.valueOf((int) Const.VersionNumber));
        main.findViewById(R.id.setting_checkupdate).performClick();
        waitUntil("the no-update toast", () -> "当前已是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
        // After the no-update check, the UserPostpone setting holds "na".
        assertEquals("na", new ExtraSettingUtil(main).getSettingValue("UserPostpone"));

        // One above the app's version counts as newer, so the check shows its dialog.
        SettingsStub.offer("dictdata.example", String.valueOf((int) Const.VersionNumber + 1));
        main.findViewById(R.id.setting_checkupdate).performClick();
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** About shows the app's version. */
    @Test
    public void aboutShowsTheVersion() {
        // The about page needs no MainActivity; a plain FragmentActivity with the content view as
        // container is enough.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment(), "about").commitNow();
        String text = ((TextView) a.findViewById(R.id.about_version)).getText().toString();
        assertTrue(text, text.contains(Const.VersionName));
    }

    /** The download page lists the server's offline dictionary; its download is saved, becomes the dictionary in use and answers a look-up. */
    @Test
    public void downloadPageListsAndDownloadsTheOfflineDictionary() throws Exception {
        MainActivity main = show(new DownloadFragment(), "download");
        waitUntil("the offline dictionary row", () -> main.findViewById(R.id.download_name) != null);
        assertEquals("离线快速词典", ((TextView) main.findViewById(R.id.download_name)).getText().toString());
        // The row reports the entry count of the server's dictionary.
        assertEquals("词条数：3", ((TextView) main.findViewById(R.id.download_number)).getText().toString());

        // Mounted storage with 1000 blocks total, free and available lets the download pass its
        // storage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        main.findViewById(R.id.btn_download).performClick();
        // The download is done once the databaseInUse setting holds the value the download writes.
        waitUntil("the dictionary in use", () -> "2002".equals(new ExtraSettingUtil(main).getSettingValue("databaseInUse")));
        assertTrue(main.downloadList.get(0).isSaved());
        // The downloaded dictionary answers a suggestion query for "app" with at most 5 results,
        // giving one entry whose head word and definition are joined by ##.
        assertEquals("[apple##n. 苹果;苹果树]", main.locDictDB.getAutoSugArrayList("app", 5).toString());

        // the kept font size (setting 3 of set.dat: 0 small, 1 middle, 2 large): the definition reads larger at large
        SettingUtil.getSettingValue(3);
        SettingUtil.setting_values[3] = 0;
        float small = definitionSize();
        SettingUtil.setting_values[3] = 2;
        float large = definitionSize();
        // Leaves the static array on middle rather than large once the sizes have been read.
        SettingUtil.setting_values[3] = 1;
        assertTrue(small + " px, " + large + " px", large > small);
    }

    /** Opened again while its dictionary is still downloading, the page lists it again. */
    @Test
    public void downloadPageOpenedAgainDuringADownloadListsTheDictionary() throws Exception {
        MainActivity main = show(new DownloadFragment(), "download");
        waitUntil("the offline dictionary row", () -> main.findViewById(R.id.download_name) != null);
        // A complete length of 1 makes the entry look partly downloaded before the page is
        // replaced with a new one.
        main.downloadList.get(0).setCompleteLength(1); // the first bytes of a download under way
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new DownloadFragment(), "download").commitNow();
        waitUntil("the offline dictionary row again", () -> main.findViewById(R.id.download_name) != null);
    }

    /** The text size of quick's offline definition on a new main screen. */
    private static float definitionSize() throws Exception {
        // A new MainActivity is built on each call, so it reads the font setting as it stands at
        // that moment.
        MainActivity dict = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) dict.findViewById(R.id.main_wordInput)).setText("quick");
        dict.findViewById(R.id.main_searchBtn).performClick();
        View local = dict.findViewById(R.id.dict_LocalLayout);
        waitUntil("the offline definition", () -> texts(local).contains("快的"));
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text contains the definition; the first one's size in pixels is
        // returned.
        local.findViewsWithText(found, "快的", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getTextSize();
    }
}
