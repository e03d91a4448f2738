package evratix.android.translation;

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
import evratix.android.assist.HomeMenu;
import evratix.android.module.translator.activity.TranslatorHomeActivity;

/** The home menu's voice and sentence translation items open the translator and the sentence translation. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTranslatorTest {
    @Test
    public void menuItemsOpenTheTranslators() throws Exception {
        stubserver.TranslationStub.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout menu = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.menu_home, null);
        new HomeMenu(activity, menu, new PopupWindow(menu));

        menu.findViewById(R.id.ll_audio_tl).performClick();
        ScreenSteps.start(TranslatorHomeActivity.class, ScreenSteps.nextResolved(activity));
        menu.findViewById(R.id.ll_sentence_tl).performClick();
        ScreenSteps.start(SentenceTranslationActivity.class, ScreenSteps.nextResolved(activity));
    }
}
