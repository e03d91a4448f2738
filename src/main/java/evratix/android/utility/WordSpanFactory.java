/*
 * Turns a sentence into a SpannableStringBuilder where each word between separator characters gets
 * a WordClickSpan bound to the given callback, colour and view. A null sentence returns null.
 */
package evratix.android.utility;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import evratix.android.query.callback.SuggestCallback;
import evratix.android.widget.WordClickSpan;

public class WordSpanFactory {
    private SuggestCallback wordQuery;

    public WordSpanFactory(SuggestCallback wordQuery) {
        this.wordQuery = wordQuery;
    }

    public SpannableStringBuilder buildClickableText(String sentence, int colorRes, TextView view) {
        if (sentence == null) {
            return null;
        }
        SpannableStringBuilder clickAble = new SpannableStringBuilder(sentence);
        String[] words = sentence.split("\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=");
        int startPosition = 0;
        for (String word : words) {
            // Consecutive separators produce empty strings from split, and these are skipped.
            if (word.length() == 0) {
                continue;
            }
            // Searching from the end of the previous word gives a repeated word a span on its own
            // occurrence. In "a cat, a dog" the second "a" gets index 7, not 0.
            int begin = sentence.indexOf(word, startPosition);
            // continue searching after the end of this word
            startPosition = begin + word.length();
            int end = begin + word.length();
            clickAble.setSpan(new WordClickSpan(word, colorRes, wordQuery, view), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return clickAble;
    }

}
