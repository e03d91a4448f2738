/*
 * Installs the stubs, inflates the home menu layout with no parent into a bare Activity, and binds
 * it with a HomeMenu and a PopupWindow, so no home screen is needed for the clicks to start
 * screens. Each item is clicked and the intent it started is read at once through
 * ScreenSteps.nextResolved, so every check is paired with the click just before it. The two
 * translation items are also started from that intent, while the other four only have the class
 * name of the intent's component compared.
 */
package evratix.android.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evratix.android.ScreenSteps;
import evratix.android.activity.R;
import evratix.android.activity.SentenceTranslationActivity;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.assist.HomeMenu;
import evratix.android.module.oralenglish.activity.OralEnglishHomeActivity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.radio.activity.BingRadioContainerActivity;
import evratix.android.module.translator.activity.TranslatorHomeActivity;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;

/** Each item of the home menu opens its screen, through the action that the manifest declares for it. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        AllStubs.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout menu = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.menu_home, null);
        // The HomeMenu is not kept: the clicks below rely only on what its constructor attaches to
        // the inflated menu views.
        new HomeMenu(activity, menu, new PopupWindow(menu));

        menu.findViewById(R.id.ll_audio_tl).performClick();
        // The translator screen is built from the intent as well as named by it, so a screen that
        // cannot start fails here.
        ScreenSteps.start(TranslatorHomeActivity.class, ScreenSteps.nextResolved(activity));
        menu.findViewById(R.id.ll_sentence_tl).performClick();
        ScreenSteps.start(SentenceTranslationActivity.class, ScreenSteps.nextResolved(activity));
        // The items and screens arrays are parallel and must keep the same length and order. For
        // example, i = 2 clicks ll_bingradio and expects BingRadioContainerActivity.
        int[] items = {R.id.ll_wordlist, R.id.ll_spockenlanguage, R.id.ll_bingradio, R.id.ll_settings};
        Class<?>[] screens = {WordlistHomepageActivity.class, OralEnglishHomeActivity.class,
                BingRadioContainerActivity.class, BasicSettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), ScreenSteps.nextResolved(activity).getComponent().getClassName());
        }
    }
}
