/*
 * Drives the flash-card screens end to end with the service stubs installed. The home screen lists
 * the built-in notebooks, a click on notebook 1001 opens the start screen, and the doing screen
 * records know and not-know answers. setUp clears the static self-typed fields of the proxy,
 * status and word-list singletons. Each test calls setUp again halfway through, so the second
 * opening rebuilds those singletons from storage as a fresh process would. The helper waits by
 * sleeping and idling the main looper, because the notebook list and the start intent arrive
 * asynchronously.
 */
package evratix.android.flashcard;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import evratix.android.flashcard.activity.FlashCardDoingActivity;
import evratix.android.flashcard.activity.FlashCardHomeActivity;
import evratix.android.flashcard.activity.FlashCardStartActivity;
import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardStatus;
import evratix.android.wordlist.WordListProxy;
import evratix.wordlist.R;

import valnevia.android.wordlist.obj.NotebookUnit;
import stubserver.AllStubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flash cards: the built-in notebook 1001 (assets/wordlist) is opened from the flash-card home and
 * studied card by card, and its progress is there when it is opened again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCardStudyTest {
    private Application app;

    /**
     * setUp is public and clears only in-memory singletons, leaving stored data alone. That lets a
     * test call it a second time to stand for an app restart.
     */
    @Before
    public void setUp() throws Exception {
        AllStubs.install();
        app = RuntimeEnvironment.getApplication();
        // The app's singletons keep the context of the test that created them.
        for (Class<?> c : new Class<?>[] {FlashCardProxy.class, FlashCardStatus.class, WordListProxy.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are reset. Other static state,
                // such as constants, is left untouched.
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static void idle() {
        // idleFor advances the main looper's clock by 100 ms and runs the tasks that are due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the built-in notebook 1001 from the flash-card home and returns the start screen. */
    private FlashCardStartActivity openBuiltInNotebook() throws Exception {
        FlashCardHomeActivity home = Robolectric.buildActivity(FlashCardHomeActivity.class).setup().get();
        // the more button's menu is as wide as its rows
        home.findViewById(R.id.flashcard_btn_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // measure(0, 0) asks for the content's width with no limit in either direction. The
        // popup's own width must be at least that, so no row of the menu is cut off.
        menu.getContentView().measure(0, 0);
        assertTrue(menu.getWidth() + " px", menu.isShowing() && menu.getWidth() >= menu.getContentView().getMeasuredWidth());
        menu.dismiss();
        ListView builtIn = home.findViewById(R.id.wordlist_buildinlist).findViewById(R.id.mywordlist_list);
        // The built-in list fills from a background load. Each of up to 50 rounds gives the worker
        // a real 50 ms, then idles the looper so its result is delivered.
        for (int i = 0; i < 50 && builtIn.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // If several rows match, the last one wins. If no row has GUID 1001, position stays -1.
        int position = -1;
        for (int i = 0; i < builtIn.getAdapter().getCount(); i++) {
            if ("1001".equals(((NotebookUnit) builtIn.getAdapter().getItem(i)).getGUID())) {
                position = i;
            }
        }
        // A null view is enough for performItemClick to reach the list's item-click listener. The
        // start intent may come only after more background work, hence the polling below.
        builtIn.performItemClick(null, position, position);
        Intent start = null;
        for (int i = 0; i < 50 && start == null; i++) {
            Thread.sleep(50);
            idle();
            start = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(FlashCardStartActivity.class.getName(), start.getComponent().getClassName());
        // The start screen is built from the captured intent so it receives the extras the home
        // screen put there.
        return Robolectric.buildActivity(FlashCardStartActivity.class, start).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's texts measured as the device measures them
    public void studiedCardsAreCountedAfterARestart() throws Exception {
        FlashCardStartActivity start = openBuiltInNotebook();
        // Notebook 1001 has 12 cards in all, and the new-word count shows 10 before any plan is
        // chosen.
        assertEquals("12", text(start, R.id.flashcard_all));
        assertEquals("10", text(start, R.id.flashcard_newword));
        start.findViewById(R.id.btn_start).performClick();
        Intent doingIntent = shadowOf(start).getNextStartedActivity();
        FlashCardDoingActivity doing = Robolectric.buildActivity(FlashCardDoingActivity.class, doingIntent).setup().get();

        String first = text(doing, R.id.flashcard_headword);
        doing.findViewById(R.id.ll_know).performClick();
        // The next-word control appears only once an answer is registered, so checking its
        // visibility confirms the answer took effect before moving on.
        assertEquals(View.VISIBLE, doing.findViewById(R.id.ll_nextword).getVisibility());
        doing.findViewById(R.id.ll_nextword).performClick();
        assertNotEquals(first, text(doing, R.id.flashcard_headword));
        // The second card is answered not-know, yet the this-round counter still reads 2 of 10.
        // Both kinds of answer count as new words seen.
        doing.findViewById(R.id.ll_not_know).performClick();
        doing.findViewById(R.id.ll_nextword).performClick();
        assertEquals("本次新词：2/10", text(doing, R.id.tv_newwordsthisround));
        doing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Only the singletons are reset and storage is kept, so the counts below must come from
        // what the first round saved.
        setUp(); // as after a restart of the app: the history is read from storage again
        FlashCardStartActivity again = openBuiltInNotebook();
        // Both studied cards count as learnt whichever answer they got, and the new-word count is
        // back at 10.
        assertEquals("2", text(again, R.id.flashcard_learnt));
        assertEquals("10", text(again, R.id.flashcard_newword));
    }

    @Test
    public void aNotebookStudiedToItsEndKeepsItsCardsWhenNoGroupIsLeft() throws Exception {
        FlashCardStartActivity start = openBuiltInNotebook();
        // The 20-word plan exceeds the notebook's 12 words.
        start.findViewById(R.id.plan_newnum20).performClick(); // one group takes all 12 words
        start.findViewById(R.id.btn_start).performClick();
        FlashCardDoingActivity doing = Robolectric.buildActivity(FlashCardDoingActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // Twelve know-then-next pairs answer every card once. After the last pair the completion
        // dialog is showing.
        for (int i = 0; i < 12; i++) {
            doing.findViewById(R.id.ll_know).performClick();
            doing.findViewById(R.id.ll_nextword).performClick();
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好厉害！本次任务已经完成了，要继续来一组吗？", shadowOf(done).getTitle().toString());
        // "再来一组" with no new word left closes the screen
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button click run before isFinishing is checked.
        idle();
        assertTrue(doing.isFinishing());

        setUp(); // as after a restart of the app
        FlashCardStartActivity again = openBuiltInNotebook();
        // All 12 cards count as learnt after the restart. Running out of groups therefore keeps
        // the cards' progress instead of dropping it.
        assertEquals("12", text(again, R.id.flashcard_learnt));
    }
}
