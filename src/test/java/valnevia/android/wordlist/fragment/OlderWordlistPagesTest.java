/*
 * Builds the word list pages of MainActivity under Robolectric. It commits either WordlistHomePage
 * (tag wordlist) or a WordlistPage for one notebook (tag wordlistitems) into the activity_blank
 * container. Words are added to the default notebook through the WordListProxy singleton, which is
 * cleared by reflection after every test. The tests read the lists' adapters and drive long
 * presses, the delete and edit footer buttons and their AlertDialogs. Some also run a recreate or
 * a pause, stop and restart cycle through the ActivityController, then look up which tagged
 * fragment is shown.
 */
package valnevia.android.wordlist.fragment;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import valnevia.android.fragment.MainFragment;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.tapNotebookAs;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The word list pages of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderWordlistPagesTest {

    @Before
    public void radio() {
        bindRadioService();
    }

    /** The proxy is a process-wide singleton: the next test's application builds its own. */
    @After
    public void freshProxy() throws Exception {
        // The field is static, hence the null receiver on set. setAccessible opens it to
        // reflection whatever its declared access.
        java.lang.reflect.Field instance = WordListProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The home page lists the user's notebooks; a notebook's page lists the word added to it. */
    @Test
    public void pagesListTheNotebookAndItsWords() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WordListProxy proxy = WordListProxy.getInstance(main);
        WordUnit word = new WordUnit();
        word.setHeadWord("apple");
        word.setQuickDefinition("n. 苹果");
        proxy.AddWordToDefaultNotebook(word);

        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, WordlistHomePage.getInstance(), "wordlist").commitNow();
        ListView books = main.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        waitUntil("the user's notebooks", () -> books.getAdapter().getCount() > 0);
        // The row count must equal the proxy's user notebook count, so the list has to mirror the
        // whole collection, not merely be non-empty.
        assertEquals(proxy.getUserNotebookCollection().size(), books.getAdapter().getCount());

        // Fetches the default notebook from the proxy's memory by its GUID, the notebook that the
        // AddWordToDefaultNotebook call above wrote to.
        NotebookUnit notebook = proxy.getNotebookUnitByGUIDFromMemory(proxy.getDefaultNotebookGUID());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordlistPage(notebook, false), "wordlistitems").commitNow();
        ListView list = main.findViewById(R.id.wordlist_detaillist);
        // One word was added, so exactly one row is expected, and row 0's wordlist_word1 view must
        // carry its head word.
        assertEquals(1, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.wordlist_word1);
        assertEquals("apple", first.getText().toString());
    }

    /** The screen turned while a notebook's page shows: the framework builds the page again, then the screen opens its main page. */
    @Test
    public void turningTheScreenWhileANotebooksPageShowsOpensTheMainPage() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        WordListProxy proxy = WordListProxy.getInstance(screen.get());
        // as the home page opens a notebook
        proxy.lastnotebook = proxy.getNotebookUnitByGUIDFromMemory(proxy.getDefaultNotebookGUID());
        // The page is shown with the same notebook object just stored in lastnotebook, and only
        // then is the screen recreated.
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordlistPage(proxy.lastnotebook, false), "wordlistitems").commitNow();

        screen.recreate();
        // After recreate, screen.get() is the new activity. The fragment tagged main there must be
        // a MainFragment, not a rebuilt notebook page.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);
    }

    /** After two checked words are deleted, one word selected by a long press opens in the edit dialog. */
    @Test
    public void afterDeletingWordsOneSelectedWordCanBeEdited() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WordListProxy proxy = WordListProxy.getInstance(main);
        for (String head : new String[] {"apple", "pear", "plum"}) {
            WordUnit word = new WordUnit();
            word.setHeadWord(head);
            proxy.AddWordToDefaultNotebook(word);
        }
        NotebookUnit notebook = proxy.getNotebookUnitByGUIDFromMemory(proxy.getDefaultNotebookGUID());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordlistPage(notebook, false), "wordlistitems").commitNow();
        ListView list = main.findViewById(R.id.wordlist_detaillist);
        // A long press on row 0 followed by a plain click on row 1 marks two of the three words,
        // the pair that the delete below removes.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        main.findViewById(R.id.wordlist_footer_del).performClick();
        // The delete button opens a confirmation dialog. Its positive button, taken from the
        // latest AlertDialog through the shadow, carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three words less the two deleted leaves one row. The wait allows for a delete that
        // completes after the click returns.
        waitUntil("the checked words deleted", () -> list.getAdapter().getCount() == 1);

        // A fresh long press on the one remaining row means exactly one word is selected when the
        // edit button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        main.findViewById(R.id.wordlist_footer_edit).performClick();
        android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(edit.isShowing());
        // The adapter's items are WordUnit objects. The dialog's head word field must match the
        // surviving item's head word, whichever of the three it is.
        assertEquals(((WordUnit) list.getAdapter().getItem(0)).getHeadWord(),
                ((TextView) edit.findViewById(R.id.wordlist_headword_text)).getText().toString());
    }

    /** A user or built-in notebook tapped as the screen is left (home key) shows its page when the screen comes back. */
    @Test
    public void notebookTappedAsTheScreenIsLeftOpensOnReturn() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Runs the same steps for the user's list and then the built-in list. The home page is
        // committed again on each pass so the second tap starts from the lists.
        for (int list : new int[] {R.id.wordlist_mylist, R.id.wordlist_buildinlist}) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, WordlistHomePage.getInstance(), "wordlist").commitNow();
            ListView books = main.findViewById(list).findViewById(R.id.mywordlist_list);
            waitUntil("the notebooks", () -> books.getAdapter().getCount() > 0);
            tapNotebookAs(books, () -> screen.pause().stop());
            // restart, start and resume bring back the same activity instance, so main is still
            // the right one to search for the wordlistitems tag.
            screen.restart().start().resume();
            waitUntil("the notebook's page", () -> main.getSupportFragmentManager().findFragmentByTag("wordlistitems") != null);
        }
    }
}
