package valnevia.android.fragment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.module.wordchallenge.activity.LevelSelectionActivity;

import static evratix.android.ScreenSteps.nextResolved;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The word challenge page of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderWordChallengePageTest {

    @Before
    public void radio() {
        // Robolectric runs no service on bindService: the main screen gets the binder of a built service.
        Application app = RuntimeEnvironment.getApplication();
        Radioservice service = Robolectric.buildService(Radioservice.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Radioservice.class), service.onBind(new Intent(app, Radioservice.class)));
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
