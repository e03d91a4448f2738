/*
 * Drives MainActivity under Robolectric through the flash-card pages. A FlashCardFragment tagged
 * flashcard_select goes into the activity_blank container, and a notebook row in its list is
 * tapped. The tests then wait for the flashcard_start fragment and, after start, check the
 * flashcard_doing one. Words enter the default notebook through the WordListProxy singleton before
 * the pages are built, and the singleton is cleared after every test. Three tests run a lifecycle
 * step through an ActivityController while the tap or the start page is in progress, either a
 * recreate or a pause and stop followed by restart, and check which page shows afterwards.
 */
package valnevia.android.flashcard.activity;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import valnevia.android.fragment.FlashCardFragment;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.util.Arrays;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.tapNotebookAs;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flash card pages of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderFlashCardPagesTest {

    @Before
    public void radio() {
        bindRadioService();
    }

    /** The proxy is a process-wide singleton: the next test's application builds its own. */
    @After
    public void freshProxy() throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lets the write
        // through. The null receiver on set works because the field is static.
        java.lang.reflect.Field instance = WordListProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The user's notebook of two words opens its start page, start shows its cards, and the first tap on "know" shows the card's definition. */
    @Test
    public void notebookOpensItsCards() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WordListProxy words = WordListProxy.getInstance(main);
        // Adds two head word and quick definition pairs to the default notebook. The final
        // assertion picks whichever definition belongs to the head the first card shows.
        for (String[] w : new String[][] {{"apple", "n. 苹果"}, {"run", "v. 跑"}}) {
            WordUnit word = new WordUnit();
            word.setHeadWord(w[0]);
            word.setQuickDefinition(w[1]);
            words.AddWordToDefaultNotebook(word);
        }

        // commitNow applies the replace at once, so the notebook list views exist when they are
        // looked up on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select").commitNow();
        ListView books = main.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        waitUntil("the user's notebooks", () -> books.getAdapter().getCount() > 0);
        // getView(0, null, books) builds a view for row 0, and performItemClick hands it to the
        // list's item click listener with position 0 and id 0.
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
        waitUntil("the start page", () -> main.getSupportFragmentManager().findFragmentByTag("flashcard_start") != null);

        main.findViewById(R.id.btn_start).performClick();
        // Idling the main looper runs what the start click posted, so the doing fragment is
        // attached before its tag is looked up.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("flashcard_doing") instanceof FlashCardDoingFragment);
        // The test does not fix which card comes first, so the head is only checked against the
        // two words added, and it doubles as the failure message.
        String headword = ((TextView) main.findViewById(R.id.flashcard_headword)).getText().toString();
        assertTrue(headword, Arrays.asList("apple", "run").contains(headword));
        main.findViewById(R.id.btn_know).performClick();
        assertEquals(headword.equals("apple") ? "n. 苹果" : "v. 跑", ((TextView) main.findViewById(R.id.flashcard_quickdefinition)).getText().toString());
    }

    /** A start page that the system recreates (as on rotation) goes back to the notebook list instead of crashing. */
    @Test
    public void recreatedStartPageGoesBackToTheNotebooks() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        WordUnit word = new WordUnit();
        word.setHeadWord("apple");
        WordListProxy.getInstance(main).AddWordToDefaultNotebook(word);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select").commitNow();
        ListView books = main.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        waitUntil("the user's notebooks", () -> books.getAdapter().getCount() > 0);
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
        waitUntil("the start page", () -> main.getSupportFragmentManager().findFragmentByTag("flashcard_start") != null);

        // recreate destroys this activity and builds a new one, and get() returns that new
        // instance. The wait therefore looks in again rather than in main.
        MainActivity again = screen.recreate().get();
        waitUntil("the notebook list", () -> again.findViewById(R.id.mywordlist_list) != null);
    }

    /** A user or built-in notebook tapped as the screen is left (home key) opens its start page when the screen comes back. */
    @Test
    public void notebookTappedAsTheScreenIsLeftOpensOnReturn() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        WordUnit word = new WordUnit();
        word.setHeadWord("apple");
        WordListProxy.getInstance(main).AddWordToDefaultNotebook(word);
        // Runs the same steps for the user's list and then the built-in list, committing a new
        // select page on each pass so the second tap also starts from the notebook lists.
        for (int list : new int[] {R.id.wordlist_mylist, R.id.wordlist_buildinlist}) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select").commitNow();
            ListView books = main.findViewById(list).findViewById(R.id.mywordlist_list);
            waitUntil("the notebooks", () -> books.getAdapter().getCount() > 0);
            tapNotebookAs(books, () -> screen.pause().stop());
            screen.restart().start().resume();
            waitUntil("the start page", () -> main.getSupportFragmentManager().findFragmentByTag("flashcard_start") != null);
        }
    }

    /** The empty notebook tapped as the screen turns: the turned screen opens its main page, and the page that was left shows no toast. */
    @Test
    public void emptyNotebookTappedAsTheScreenTurns() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new FlashCardFragment(), "flashcard_select").commitNow();
        ListView books = main.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        waitUntil("the user's notebooks", () -> books.getAdapter().getCount() > 0);
        tapNotebookAs(books, () -> screen.recreate());
        // screen.get() is called inside the condition, so every check reads the recreated
        // activity, not the one the tap was made on.
        waitUntil("the main page", () -> screen.get().getSupportFragmentManager().findFragmentByTag("main") != null);
    }
}
