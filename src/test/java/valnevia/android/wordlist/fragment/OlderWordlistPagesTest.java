package valnevia.android.wordlist.fragment;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import static evratix.android.ScreenSteps.bindRadioService;
import static evratix.android.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;

/** The word list pages of the older main screen (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderWordlistPagesTest {

    @Before
    public void radio() {
        bindRadioService();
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
        assertEquals(proxy.getUserNotebookCollection().size(), books.getAdapter().getCount());

        NotebookUnit notebook = proxy.getNotebookUnitByGUIDFromMemory(proxy.getDefaultNotebookGUID());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_blank, new WordlistPage(notebook, false), "wordlistitems").commitNow();
        ListView list = main.findViewById(R.id.wordlist_detaillist);
        assertEquals(1, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.wordlist_word1);
        assertEquals("apple", first.getText().toString());
    }
}
