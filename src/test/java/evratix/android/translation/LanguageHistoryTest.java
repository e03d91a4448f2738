/*
 * Checks how TranslateHistoryManager keeps language history, separately for each side
 * (TYPE_SOURCE, TYPE_TARGET) and each method (METHOD_FIRST, METHOD_SECOND). The first test covers
 * the default entry that an empty history gets and how a re-picked language moves to the front;
 * the second checks how a saved pair is stored. setUp empties the table before each test, so
 * defaults and counts never depend on test order.
 */
package evratix.android.translation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.TranslateHistoryManager;
import evratix.greendao.GreenDaoHelper;

import static org.junit.Assert.assertEquals;

/** The language history of the voice translation screen (TranslateHistoryManager over its greenDAO table). */
@RunWith(RobolectricTestRunner.class)
public class LanguageHistoryTest {
    @Before
    public void setUp() {
        // the app's database session lives as long as the JVM
        GreenDaoHelper.getDaoInstance().getTranslateLanguageHistoryDao().deleteAll();
    }

    /**
     * Builds an entry that carries only a name and a side, as a language picked from the full list
     * would; its other fields stay at their defaults.
     */
    private static LanguageHistory unset(String name, int type) {
        LanguageHistory item = new LanguageHistory();
        item.setName(name);
        item.setType(type);
        return item;
    }

    @Test
    public void anEmptyHistoryGetsItsDefaultOnceAndAPickedLanguageIsKeptOnceNewestFirst() throws Exception {
        // The first load of an empty history yields exactly one entry, the default for this side
        // and method.
        List<LanguageHistory> first = TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND);
        assertEquals(1, first.size());
        assertEquals("英语", first.get(0).getName());
        // A second load still returns one entry, so the default is added only once.
        assertEquals(1, TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND).size());

        // The short sleeps place each update at a later moment than the one before, so
        // newest-first order is unambiguous.
        Thread.sleep(5);
        TranslateHistoryManager.updateHistory(unset("日语", LanguageHistory.TYPE_TARGET), LanguageHistory.METHOD_SECOND);
        Thread.sleep(5);
        TranslateHistoryManager.updateHistory(unset("德语", LanguageHistory.TYPE_TARGET), LanguageHistory.METHOD_SECOND);
        Thread.sleep(5);
        // picked again from the full list: the one row is brought to the top, not added twice
        TranslateHistoryManager.updateHistory(unset("日语", LanguageHistory.TYPE_TARGET), LanguageHistory.METHOD_SECOND);

        // Expected here: the default plus the two picked languages makes three rows, ordered with
        // the re-picked one first, then the one picked before it.
        List<LanguageHistory> targets = TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND);
        assertEquals(3, targets.size());
        assertEquals("日语", targets.get(0).getName());
        assertEquals("德语", targets.get(1).getName());
        // the other screen's and the other side's history stay apart
        assertEquals("简体中文", TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_SOURCE, LanguageHistory.METHOD_SECOND).get(0).getName());
        // The METHOD_FIRST target's default differs from the METHOD_SECOND target default seen
        // above, which shows that each method keeps its own history and its own defaults.
        assertEquals("简体中文", TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_FIRST).get(0).getName());
    }

    @Test
    public void aSwappedPairIsStoredSwapped() throws Exception {
        // The pair is passed with the Chinese name first and English second, yet the assertions
        // read English as the source and the Chinese name as the target.
        TranslateHistoryManager.saveLanguagePair("简体中文", "English", LanguageHistory.METHOD_SECOND);
        assertEquals("English", TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_SOURCE, LanguageHistory.METHOD_SECOND).get(0).getName());
        assertEquals("简体中文", TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND).get(0).getName());
    }
}
