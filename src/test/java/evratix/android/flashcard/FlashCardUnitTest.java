/*
 * Exercises the unit mode of the flash cards. NotebookManager's current notebook is set to the
 * editable copy of notebook 1001, the unit screen lists that notebook's units, and a click opens
 * the test screen for one unit. Each card is answered by clicking an option picked by comparing
 * its text with the shown word's quick definition, and a fling moves on to the next card. The
 * first unit is answered right throughout, the second gets one wrong answer, and a reopened unit
 * list shows the first unit's state.
 */
package evratix.android.flashcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import evratix.android.activity.FlashCardTestActivity;
import evratix.android.activity.FlashCardUnitActivity;
import evratix.android.widget.NotebookManager;
import evratix.wordlist.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flash-card units: a unit of a built-in notebook is tested, the answers are scored and a unit
 * answered right throughout is shown finished when the unit list opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCardUnitTest {

    /**
     * Clearing NotebookManager's static instance keeps the currentNotebook set by one test from
     * being seen in another.
     */
    @Before
    public void setUp() throws Exception {
        // The app's singletons keep the context of the test that created them.
        for (Class<?> c : new Class<?>[] {NotebookManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static void fling(FlashCardTestActivity test) {
        // The fling runs from x 400 to x 100 over 50 ms with a velocity of -2000, a right-to-left
        // swipe. Calling onFling directly bypasses any gesture detector.
        long t = SystemClock.uptimeMillis();
        test.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0), -2000, 0);
    }

    /** Answers the shown card with its right choice or a wrong one. */
    private static void answer(FlashCardTestActivity test, boolean right) {
        AdapterViewFlipper flipper = test.findViewById(R.id.flashcard_t_list);
        // The options are read from the flipper's current child view, so only the shown card's
        // choices are searched.
        LinearLayout options = flipper.getCurrentView().findViewById(R.id.fc_test_options);
        String definition = ((valnevia.android.wordlist.obj.WordUnit) flipper.getAdapter().getItem(flipper.getDisplayedChild())).getQuickDefinition();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            // When right is true, the first option equal to the definition is clicked; when false,
            // the first one that differs. If no option fits, nothing is clicked.
            if (option.getText().toString().equals(definition) == right) {
                option.performClick();
                return;
            }
        }
    }

    private FlashCardTestActivity openUnitTest(int unit) {
        NotebookManager manager = NotebookManager.getInstance(RuntimeEnvironment.getApplication());
        // currentNotebook is set before the unit screen is built, because that screen lists the
        // units of the current notebook.
        manager.currentNotebook = manager.loadEditableNotebook("1001");
        FlashCardUnitActivity units = Robolectric.buildActivity(FlashCardUnitActivity.class).setup().get();
        ListView list = units.findViewById(R.id.flashcard_utlist);
        // Notebook 1001 gives three units, so the unit argument must be 0, 1 or 2.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, unit, unit);
        Intent testIntent = shadowOf(units).getNextStartedActivity();
        assertEquals(FlashCardTestActivity.class.getName(), testIntent.getComponent().getClassName());
        return Robolectric.buildActivity(FlashCardTestActivity.class, testIntent).setup().get();
    }

    @Test
    public void aUnitIsFinishedOnlyWhenEveryAnswerIsRight() {
        FlashCardTestActivity test = openUnitTest(0);
        // Four answer-and-fling rounds cover the unit's cards. After the last fling the completion
        // dialog is up.
        for (int i = 0; i < 4; i++) {
            answer(test, true);
            fling(test);
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好厉害！您已经完成了本组测试！", shadowOf(done).getTitle().toString());

        FlashCardTestActivity second = openUnitTest(1);
        // Only the first card gets an answer, a wrong one. The later flings pass cards without
        // answering, and the dialog then reports the unit as not completed.
        answer(second, false);
        for (int i = 0; i < 4; i++) {
            fling(second);
        }
        assertEquals("很抱歉，您没有完成本组测试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A fresh unit screen reads the unit states again, so the first unit's finished state must
        // have been stored when its test ended.
        FlashCardUnitActivity units = Robolectric.buildActivity(FlashCardUnitActivity.class).setup().get();
        ListView list = units.findViewById(R.id.flashcard_utlist);
        // getView is called directly with a null convertView, so the row is bound without laying
        // out the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("已完成",
                ((TextView) first.findViewById(R.id.fc_unit_state)).getText().toString());
    }
}
