package evratix.android.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.module.oralenglish.activity.QuestionsActivity;
import stubserver.HomeStub;
import stubserver.QuizStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home's learning tab (LearningFragment) lists the oral-English pools of the quiz stub; a pool
 * opens its questions.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        HomeStub.install();
        QuizStub.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOralEnglishPoolOfTheLearningTabOpensItsQuestions() throws Exception {
        Intent intent = new Intent(app, HomepageActivity.class).putExtra("index", 3);
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        LinearLayout pools = home.findViewById(R.id.ll_oralenglish_items);
        for (int i = 0; i < 200 && pools.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, pools.getChildCount());

        pools.getChildAt(0).performClick();
        assertEquals(QuestionsActivity.class.getName(), next(home).getComponent().getClassName());
    }

    private Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        fail("no activity started from " + from);
        return null;
    }
}
