package evratix.android.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.TextPaint;
import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evratix.android.ScreenSteps;

import valnevia.android.fragment.MainFragment;
import valnevia.android.fragment.SettingFragment;
import valnevia.android.parser.LocParser;
import valnevia.android.query.parser.LexParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.scheme_HomePage.HomePage;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.UIString;
import stubserver.AllStubs;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.waitOnLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older main screen: the dictionary page under its sliding menu, whose rows switch the page,
 * with the day's home page from the home stub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSteps.SingleLinkMovementMethod.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        // The home page keeps the last one fetched under this fixed path; the test starts from the
        // page that the app writes there on its first start.
        new File("/data/data/evratix.android.activity/homePage.dat").delete();
        bindRadioService();
    }

    @Test
    public void theSlidingMenuOpensTheSettingsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);

        main.Toggle();
        assertTrue(main.sm.isMenuShowing());
        // beside the open menu the main screen stays in view, a strip wide enough to touch (48 dp)
        int[] at = new int[2];
        main.sm.getContent().getLocationOnScreen(at);
        assertTrue(at[0] + " px", main.getResources().getDisplayMetrics().widthPixels - at[0] >= 48 * main.getResources().getDisplayMetrics().density);
        ListView menu = main.findViewById(android.R.id.list);
        assertEquals(6, menu.getCount());
        View settingsRow = menu.getAdapter().getView(5, null, menu);
        assertEquals(UIString.getUIString(3), ((TextView) settingsRow.findViewById(R.id.row_title)).getText().toString());
        menu.performItemClick(settingsRow, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertFalse(main.sm.isMenuShowing());
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(page instanceof SettingFragment);
        assertTrue(page.isVisible());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("main"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs: the picture thread decodes its files for real
    public void theHomePageShowsTheDaysSentenceAndWordsAndLinksTheSentencesWords() throws Exception {
        List<String[]> days = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("stub.data", "stubs/data"), "home/daily.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) days.add(line.split("\t"));
        }
        // The first start's page, as kept from an earlier day: the home fetches the day's page only
        // over a kept one that is not today's.
        HomePage first = HomeUtil.readHomeData();
        assertNotNull("the home keeps its page under /data/data/evratix.android.activity", first);
        first.setDate("00-00");
        HomeUtil.saveHomeData(first);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView en = main.findViewById(R.id.home_todaySenTv_en);
        TextView zh = main.findViewById(R.id.home_todaySenTv_zh);
        waitOnLooper("the day's home page", () -> days.stream().anyMatch(d -> d[1].equals(en.getText().toString())));

        int today = 0;
        while (!days.get(today)[1].equals(en.getText().toString())) today++;
        String[] day = days.get(today);
        assertEquals(day[2], zh.getText().toString());
        // the sentence's sound and video buttons show on the page
        for (int button : new int[] {R.id.home_todaySen_audio, R.id.home_todaySen_vedio}) {
            View icon = main.findViewById(button);
            assertTrue(ScreenSteps.pixelsStandingOut(icon, Color.WHITE) > icon.getWidth() * icon.getHeight() / 10);
        }
        int[] words = {R.id.homeWord_1, R.id.homeWord_2, R.id.homeWord_3, R.id.homeWord_4};
        int[] expls = {R.id.homeExpl_1, R.id.homeExpl_2, R.id.homeExpl_3, R.id.homeExpl_4};
        for (int i = 0; i < 4; i++) {
            String[] next = days.get((today + i + 1) % days.size());
            assertEquals(next[3], ((TextView) main.findViewById(words[i])).getText().toString());
            assertEquals(next[6], ((TextView) main.findViewById(expls[i])).getText().toString());
        }

        // Touching a word of the sentence puts it in the search box and marks its counterpart.
        String[] pair = day[10].split("\\|")[0].split("=");
        Spanned sentence = (Spanned) en.getText();
        int at = sentence.toString().indexOf(pair[0]);
        sentence.getSpans(at, at + pair[0].length(), ClickableSpan.class)[0].onClick(en);
        assertEquals(pair[0], ((TextView) main.findViewById(R.id.main_wordInput)).getText().toString());
        Spanned chinese = (Spanned) zh.getText();
        int zhAt = day[2].indexOf(pair[1]);
        BackgroundColorSpan[] marks = chinese.getSpans(0, chinese.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(zhAt, chinese.getSpanStart(marks[0]));
        assertEquals(zhAt + pair[1].length(), chinese.getSpanEnd(marks[0]));
        // the touched word reads apart from the rest of its sentence and from its mark
        Spanned marked = (Spanned) en.getText();
        TextPaint word = new TextPaint();
        marked.getSpans(at, at + pair[0].length(), ClickableSpan.class)[0].updateDrawState(word);
        int mark = marked.getSpans(at, at + pair[0].length(), BackgroundColorSpan.class)[0].getBackgroundColor();
        assertTrue(word.getColor() != en.getCurrentTextColor() && word.getColor() != mark);
    }

    @Test
    public void theHomePageFetchesTheDaysPageWhenItsKeptOneCannotBeRead() throws Exception {
        // a kept page left empty, as by a first start stopped while writing it
        File kept = new File("/data/data/evratix.android.activity/homePage.dat");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        List<String> sentences = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("stub.data", "stubs/data"), "home/daily.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) sentences.add(line.split("\t")[1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView en = main.findViewById(R.id.home_todaySenTv_en);
        waitOnLooper("the day's home page", () -> sentences.contains(en.getText().toString()));
    }

    @Test
    public void theOlderHomeScreenShowsTheDaysSentence() throws Exception {
        // The older home screen takes its colours and sizes from the main screen's MainActivity.value.
        Robolectric.buildActivity(MainActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView en = home.findViewById(R.id.home_todaySenTv_en);
        waitOnLooper("the day's sentence", () -> en.getText().length() > 0);
        boolean found = false;
        for (String line : Files.readAllLines(new File(System.getProperty("stub.data", "stubs/data"), "home/daily.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] day = line.split("\t");
            if (!line.startsWith("#") && day.length > 2 && day[1].equals(en.getText().toString())) {
                assertEquals(day[2], ((TextView) home.findViewById(R.id.home_todaySenTv_zh)).getText().toString());
                found = true;
            }
        }
        assertTrue(found);
    }

    /** A looked-up form whose tag is none of the labelled ones (the dictionary's own 过去式) is named by its tag. */
    @Test
    public void theDictionaryPageNamesALookedUpFormByAnUnlabelledTag() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String xml = "<RS><LEX><Q>ran</Q><HW><V>run</V><DEF>v. 跑</DEF></HW><INF><IE>ran</IE><T>过去式</T></INF></LEX></RS>";
        LEX lex = LexParser.getLex(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertTrue(LocParser.getInformation(lex, main).toString().contains("过去式"));
    }

    @Test
    public void aPictureOfTheOlderHomeScreenTappedTwiceOfflineBeforeAnyPageHasLoadedShowsItsCardAgain() throws Exception {
        // no kept page that can be read, and no network to fetch one
        File kept = new File("/data/data/evratix.android.activity/homePage.dat");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View picture = home.findViewById(R.id.home_imgFrame_1);
        picture.performClick();
        picture.performClick();
        assertTrue(home.findViewById(R.id.home_textFrame_1).isShown());
    }
}
