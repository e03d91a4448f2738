/*
 * Splits a string into half-open word ranges around spaces and a fixed list of ASCII and
 * full-width punctuation. It also tells whether a single character belongs to a word, and for that
 * test only the punctuation list counts, so a space is a word character there.
 */
package evratix.android.view.GetWordTextView;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class WordSplitter {
    static private List<Character> PUNCTUATION = Arrays.asList(',', '.', ';', '!', '"', '，', '。', '！', '；', '、', '：', '“', '”', '?', '？');


    static boolean isWordChar(char ch) {
        return !PUNCTUATION.contains(ch);
    }

    ///将单词在原文中的位置由出现顺序存入数组
    @NonNull
    static List<WordRange> splitWords(String str) {
        // Positions of every delimiter are merged and sorted so that words come out in text order.
        // The string length is added as a last delimiter to close the final word. An empty string
        // gives only that 0 and so no ranges.
        List<Integer> indexes = findIndexes(str, ' ');
        for (char ch : PUNCTUATION) {
            indexes.addAll(findIndexes(str, ch));
        }
        Collections.sort(indexes);
        indexes.add(str.length());
        List<WordRange> ranges = new ArrayList<>();
        int wordStart = 0;
        for (int ind = 0; ind < indexes.size(); ind++) {
            int delimiterIndex = indexes.get(ind);
            // Adjacent delimiters, or one at the start, produce no empty range. Text after the
            // last delimiter ends at the end of the string: "hi you" yields [0,2) and [3,6).
            if (wordStart == delimiterIndex) {
                wordStart++;
                continue;
            }
            WordRange range = new WordRange();
            range.setStart(wordStart);
            range.setEnd(delimiterIndex);
            ranges.add(range);
            wordStart = delimiterIndex + 1;
        }
        return ranges;
    }

    private static List<Integer> findIndexes(String str, char ch) {
        // Collects every position of ch in ascending order, resuming the search one past each hit.
        int ind = str.indexOf(ch);
        List<Integer> indexes = new ArrayList<>();
        while (ind != -1) {
            indexes.add(ind);
            ind = str.indexOf(ch, ind + 1);
        }
        return indexes;
    }
}
