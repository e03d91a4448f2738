/*
 * Robolectric tests of the word list screens, all driven through intents that the tests capture.
 * NB_Type 2 shows the built-in lists and NB_Type 1 the user's notebooks. Tapping a row starts
 * WordlistDetailedpageActivity, which the test builds from the captured intent, because
 * Robolectric only records started activities. On that detail screen the tests use the sort popup,
 * long-press selection with the delete footer and its confirm dialog, and the edit footer's
 * dialog. Words are collected a few ms apart so their times differ and the time orders are fixed.
 * shown reads the adapter's WordUnit items as head words.
 */
package evratix.android.wordlist;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.activity.WordlistDetailedpageActivity;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.query.callback.CollectCallback;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.WordListManager;
import stubserver.AllStubs;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The word list: words collected on the result page go into the default notebook, show on the
 * word list screens, sort by each order the list offers, and are removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {

    @Before
    public void freshStores() throws Exception {
        WordListTestSupport.resetSingletons();
        AllStubs.install();
    }

    @Test
    public void everyBuiltInListOpensWithItsWordsAndATappedWordOpensItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 2);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        final ListView lists = homeScreen.findViewById(R.id.wordlist_buildinlist).findViewById(R.id.mywordlist_list);
        // The built-in lists load asynchronously; 13 is the number of lists expected once loading
        // is done.
        WordListTestSupport.waitFor(() -> lists.getAdapter().getCount() == 13);
        ListView words = null;
        for (int i = 0; i < 13; i++) {
            // Each tap starts a detail activity, and waitFor hands back its intent as soon as one
            // has been recorded.
            lists.performItemClick(lists.getAdapter().getView(i, null, lists), i, i);
            Intent detail = WordListTestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity());
            WordlistDetailedpageActivity detailScreen = Robolectric.buildActivity(WordlistDetailedpageActivity.class, detail).setup().get();
            words = detailScreen.findViewById(R.id.wordlist_detaillist);
            assertTrue("list " + i, words.getAdapter().getCount() > 0);
        }
        // a word tapped in the list opens its result page
        String word = ((WordUnit) words.getAdapter().getItem(0)).getHeadWord();
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        Intent result = WordListTestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LEXSecondaryActivity.class.getName(), result.getComponent().getClassName());
        // The result page gets the tapped head word in its "query" extra.
        assertEquals(word, result.getStringExtra("query"));
    }

    @Test
    public void collectedWordsAreListedSortedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Collected in this order: harbour first, voyage last. The mixed-case Apple shows where a
        // capital lands among the alphabetical orders.
        collect(app, "harbour", "Apple", "voyage");

        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        final ListView notebooks = homeScreen.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        WordListTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notebooks.getAdapter().getCount() == 1;
            }
        });
        View row = notebooks.getAdapter().getView(0, null, notebooks);
        // The notebook row reports the count of the three collected words.
        assertEquals("3个单词", ((TextView) row.findViewById(R.id.wordlist_number)).getText().toString());
        assertEquals("我的收藏", ((TextView) homeScreen.findViewById(R.id.tv_navi_header)).getText().toString());

        notebooks.performItemClick(row, 0, 0);
        final ShadowApplication shadowApp = shadowOf(app);
        Intent detail = WordListTestSupport.waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowApp.getNextStartedActivity();
            }
        });
        WordlistDetailedpageActivity detailScreen = Robolectric.buildActivity(WordlistDetailedpageActivity.class, detail).setup().get();
        ListView words = detailScreen.findViewById(R.id.wordlist_detaillist);
        // The detail list opens newest first: voyage was collected last, then Apple, then harbour.
        assertEquals(Arrays.asList("voyage", "Apple", "harbour"), shown(words));

        List<List<String>> orders = new ArrayList<List<String>>();
        // Each pass opens the sort menu and picks item 0 to 3 in turn, recording the list after
        // each pick. Worked through with the three words, that gives alphabetical, reverse
        // alphabetical, newest first and oldest first.
        for (int order = 0; order < 4; order++) {
            detailScreen.findViewById(R.id.btn_sort).performClick();
            PopupWindow menu = shadowApp.getLatestPopupWindow();
            ListView items = menu.getContentView().findViewById(R.id.sortmenu_container);
            // On pass 1 the last pick was item 0, so item 0 must be coloured differently from item
            // 1.
            if (order == 1) // the order in use (the one chosen before) reads apart from the others
                assertNotEquals(((TextView) items.getAdapter().getView(0, null, items)).getCurrentTextColor(),
                        ((TextView) items.getAdapter().getView(1, null, items)).getCurrentTextColor());
            items.performItemClick(items.getAdapter().getView(order, null, items), order, order);
            orders.add(shown(words));
        }
        assertEquals(Arrays.asList(
                Arrays.asList("Apple", "harbour", "voyage"),
                Arrays.asList("voyage", "harbour", "Apple"),
                Arrays.asList("voyage", "Apple", "harbour"),
                Arrays.asList("harbour", "Apple", "voyage")), orders);

        // long press selects "harbour" (first in the last order); delete and confirm
        View harbour = words.getAdapter().getView(0, null, words);
        words.getOnItemLongClickListener().onItemLongClick(words, harbour, 0, 0);
        // the selected row's mark keeps its definition readable
        int mark = ((ColorDrawable) harbour.getBackground()).getColor();
        // Assumes the selection mark is a plain ColorDrawable. The definition text must keep at
        // least the common 4.5:1 contrast ratio for normal text against it.
        assertTrue(ColorUtils.calculateContrast(((TextView) harbour.findViewById(R.id.wordlist_exp)).getCurrentTextColor(), mark) > 4.5);
        detailScreen.findViewById(R.id.wordlist_footer_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes asynchronously, so the test waits for the adapter to drop to two
        // rows.
        WordListTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.getAdapter().getCount() == 2;
            }
        });
        // The remaining words keep the oldest-first order picked last.
        assertEquals(Arrays.asList("Apple", "voyage"), shown(words));
        NotebookManager manager = NotebookManager.getInstance(app);
        NotebookUnit stored = manager.loadNotebook(manager.getDefaultGuid());
        // The stored notebook still holds harbour, only flagged as deleted; this is why
        // SignInSyncTest's defaultWords skips flagged words.
        WordUnit removed = null;
        for (WordUnit w : stored.getWords()) {
            if (w.getHeadWord().equals("harbour")) removed = w;
        }
        assertNotNull(removed);
        assertTrue(removed.isDeletedFlag());
    }

    @Test
    public void aWordLongPressedAfterACancelledSelectionCanBeEdited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        collect(app, "harbour", "voyage");
        Intent home = new Intent(app, WordlistHomepageActivity.class).putExtra("NB_Type", 1);
        WordlistHomepageActivity homeScreen = Robolectric.buildActivity(WordlistHomepageActivity.class, home).setup().get();
        final ListView notebooks = homeScreen.findViewById(R.id.wordlist_mylist).findViewById(R.id.mywordlist_list);
        WordListTestSupport.waitFor(() -> notebooks.getAdapter().getCount() == 1);
        notebooks.performItemClick(notebooks.getAdapter().getView(0, null, notebooks), 0, 0);
        Intent detail = WordListTestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity());
        WordlistDetailedpageActivity detailScreen = Robolectric.buildActivity(WordlistDetailedpageActivity.class, detail).setup().get();
        ListView words = detailScreen.findViewById(R.id.wordlist_detaillist);

        // both words selected, then the selection cancelled with the header's back button
        words.getOnItemLongClickListener().onItemLongClick(words, words.getAdapter().getView(0, null, words), 0, 0);
        words.performItemClick(words.getAdapter().getView(1, null, words), 1, 1);
        detailScreen.findViewById(R.id.delheader_back).performClick();
        // one word long-pressed and edited
        words.getOnItemLongClickListener().onItemLongClick(words, words.getAdapter().getView(0, null, words), 0, 0);
        detailScreen.findViewById(R.id.wordlist_footer_edit).performClick();
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit != null && edit.isShowing());
        // The edit dialog is filled with the long-pressed word, which is the first word shown.
        assertEquals(shown(words).get(0), ((TextView) edit.findViewById(R.id.wordlist_headword_text)).getText().toString());
    }

    /** Collects the words into the default notebook as the result page's star does, a few ms apart. */
    private static void collect(Application app, String... words) throws InterruptedException {
        // The callback ignores the result; the stored notebook is what the tests check.
        WordListManager collect = new WordListManager(app, new CollectCallback() {
            @Override
            public void onCollect(boolean isSelected) {
            }
        });
        for (String word : words) {
            // Fills the phonetics with placeholder values derived from the word, so each word has
            // non-empty UK and US fields.
            collect.collectWithUsUkPhonetics(new View(app), word, "uk-" + word, "us-" + word);
            // The 3 ms gap gives each word its own time. For example, harbour at t, Apple at t+3
            // and voyage at t+6 sort newest first as voyage, Apple, harbour.
            Thread.sleep(3);
        }
    }

    /**
     * Reads the adapter's items rather than the row views, so the result is the adapter's current
     * order.
     */
    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((WordUnit) list.getAdapter().getItem(i)).getHeadWord());
        }
        return out;
    }
}
