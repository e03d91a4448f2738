package valnevia.android.fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.module.wordchallenge.activity.LevelSelectionActivity;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.nextResolved;
import static org.junit.Assert.assertEquals;

/** The word challenge page of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderWordChallengePageTest {

    @Before
    public void radio() {
        bindRadioService();
    }

    /** Start opens the challenge's level selection. */
    @Test
    public void startOpensTheLevelSelection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordChallengeFragment(), "challenge").commitNow();
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(LevelSelectionActivity.class.getName(), nextResolved(main).getComponent().getClassName());
    }
}
