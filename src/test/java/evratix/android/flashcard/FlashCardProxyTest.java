/*
 * Builds a read-only notebook of five words in memory and hands it to the FlashCardProxy
 * singleton. It then draws cards until one repeats or none is left, and expects every word to come
 * up before any comes back. The target of 30 new words is larger than the notebook, so the words
 * run out before the target does.
 */
package evratix.android.flashcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardRecord;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import static org.junit.Assert.assertEquals;

/**
 * The new-word rule of the flash cards over a built-in (read-only) notebook.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCardProxyTest {

    @Test
    public void everyWordOfABuiltInNotebookComesUpOnce() {
        List<WordUnit> words = new ArrayList<WordUnit>();
        for (String w : new String[] {"apple", "bridge", "careful", "danger", "energy"}) {
            WordUnit unit = new WordUnit();
            unit.setHeadWord(w);
            unit.setQuickDefinition("n. " + w);
            words.add(unit);
        }
        NotebookUnit book = new NotebookUnit();
        book.setGUID("proxy-test");
        book.setDisplayName("test");
        book.setIsReadOnly(true);
        book.setWords(words);

        FlashCardProxy proxy = FlashCardProxy.getInstance(book, RuntimeEnvironment.getApplication());
        proxy.setTargetNewWordNum(30);
        // RecalNewWordNum is called after setTargetNewWordNum so the round's new-word count is
        // derived from the new target.
        proxy.RecalNewWordNum();
        Set<String> seen = new HashSet<String>();
        FlashCardRecord record;
        // The loop stops at the first repeated head word or at null. Each drawn record is passed
        // back through updateRecordList before the next draw, so five distinct heads are needed to
        // pass.
        while ((record = proxy.getNextWord()) != null && !seen.contains(record.getHeadWord())) {
            seen.add(record.getHeadWord());
            proxy.updateRecordList(record);
        }
        assertEquals(5, seen.size());
    }
}
