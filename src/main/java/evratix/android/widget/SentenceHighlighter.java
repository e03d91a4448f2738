/*
 * Renders a primary and a secondary sentence, both written with inline markers, as two lines of
 * one TextView with colored, clickable spans. The constructor parses each text. Numbered segments
 * "{N#text$N}" are collected by N into segmentsA or segmentsB, marked phrases "{#*text*$}" go into
 * wordPositions (primary) or wordList (secondary), and then the markers are stripped. showSentence
 * rebuilds the whole spannable through buildSpannedText, optionally with one segment index
 * focused. A click on a WordSpan calls showSentence again with that segment's index and reports
 * the word to the SuggestCallback, so parsing must finish before the first showSentence call.
 */
package evratix.android.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import evratix.android.query.callback.SuggestCallback;
import evratix.android.utility.AppConfig;
import evratix.android.utility.ClickUtils;
import evratix.android.utility.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceHighlighter {

    /**
     * Clickable span over a segment or phrase. text is the exact string it covers, isPrimary picks
     * which segment array a click searches, and segmentIndex, when not -1, names the segment slot
     * directly.
     */
    class WordSpan extends ClickableSpan implements View.OnClickListener {
        private String text;
        private boolean isPrimary;
        private int color;
        private int segmentIndex;
        
        public WordSpan(String text, boolean isPrimary, int color, int segmentIndex) {
            this.text = text;
            this.isPrimary = isPrimary;
            this.color = color;
            this.segmentIndex = segmentIndex;
        }
    
        @Override
        public void onClick(View v) {
            // Finds the first segment slot whose text equals this span's text, or -1. Spans from
            // highlightAllSegments carry their own segmentIndex, which is used instead; spans
            // built with -1 depend on this lookup.
            int index = -1;
            if (isPrimary)
                index = indexOfString(segmentsA, text);
            else
                index = indexOfString(segmentsB, text);

            // Refocusing is skipped for rapid repeat taps, as judged by ClickUtils.isFastClick,
            // and for text found in no segment slot. The listener below is told about the word in
            // either case.
            if (!ClickUtils.isFastClick() && index > -1)
                showSentence(segmentIndex > -1? segmentIndex:index);
            
            if (listener != null)
                listener.onWordClick(text, textView);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            // ClickableSpan draws an underline by default; turning it off and setting the color
            // makes each span show only its own color.
            ds.setUnderlineText(false);
        }
    }
    
    /**
     * Marker numbers index the segment arrays directly, so only segment numbers 0 to 59 fit.
     */
    private static final int MAX_SEGMENTS = 60;
    /**
     * Slot N holds the text of every secondary marker numbered N, joined by spaces, or "" if there
     * is none. The array stays null when the secondary text is null or empty.
     */
    private String[] segmentsB = null;
    private String[] segmentsA = null;
    
    private TextView textView = null;
    /**
     * Maps each marked primary phrase, with marker characters removed, to the visible start
     * positions of its markers.
     */
    private HashMap<String, ArrayList<Integer>> wordPositions = new HashMap<String, ArrayList<Integer>>(5);
    /**
     * Distinct marked phrases of the secondary text, in first-seen order.
     */
    private ArrayList<String> wordList = new ArrayList<String>();
    /**
     * Characters that toVisibleIndex counts as removed: the ten digits and { } # $ *.
     */
    HashSet<Character> markerChars = null;
    
    /**
     * When set, phrase markers must take the exact forms "{##*...*$$}" in the primary text and
     * "{#*...*$}" in the secondary text. Otherwise either text accepts one or two # and $ signs.
     */
    private boolean altMarkup;
    private Context context = null;
    public String primaryText;
    public String secondaryText;
    private SuggestCallback listener;
    
    public SentenceHighlighter(String primaryText, String secondaryText, boolean isList, 
                               TextView textView, Context context, SuggestCallback listener) {
        this.textView = textView;
        this.context = context;
        this.listener = listener;
        
        markerChars = new HashSet<Character>(15);
        for (byte b = '0'; b <= '9'; b++)
            markerChars.add( (char)b);
        markerChars.add('{'); markerChars.add('}');
        markerChars.add('#'); markerChars.add('$');
        markerChars.add('*');
        
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        altMarkup = isList;
        // The secondary text is parsed first. Both parses must run before showSentence(-1), which
        // reads the segment arrays and the stripped texts; -1 means no segment is focused.
        parseSecondaryMarkers();
        parsePrimaryMarkers();
        showSentence(-1);
    }
    
    @SuppressWarnings("deprecation")
    private void showSentence(int focusIndex) {
        textView.setLineSpacing(context.getResources().getDimension(R.dimen.sent_linespace), 0);
        textView.setText(buildSpannedText(focusIndex));
        // LinkMovementMethod routes taps on the TextView to its ClickableSpans; without it
        // WordSpan.onClick never runs.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void parsePrimaryMarkers() {
        // With no primary text, segmentsA stays null and primaryText is left as given.
        if (primaryText == null || primaryText.equals("")) return;
        
        // Group 1 is the segment number and group 2 the lazily matched text up to the next
        // "$digits}". Example: "{3#big$3} {3#cat$3}" gives segmentsA[3] = "big cat". A repeat of
        // identical text, as in "{3#cat$3} {3#cat$3}", is stored once.
        String regex = "\\{([0-9]+)#(.*?)\\$[0-9]+\\}";
        segmentsA = new String[MAX_SEGMENTS];
        for (int i = 0; i < segmentsA.length; i++)
            segmentsA[i] = "";
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(primaryText);
        // Scanning stops after 101 matches, which bounds the work on long input.
        for (int loopCounter = 0; matcher.find(); loopCounter++) {
            if (loopCounter > 100) break;
            
            if (segmentsA[Integer.parseInt(matcher.group(1))].equals("") 
                || segmentsA[Integer.parseInt(matcher.group(1))].equals(matcher.group(2))) {
                segmentsA[Integer.parseInt(matcher.group(1))] = matcher.group(2);
            } else {
                segmentsA[Integer.parseInt(matcher.group(1))] += " " + matcher.group(2);
            }
        }
        
        regex = altMarkup? "\\{##\\*(.*?)\\*\\$\\$\\}":"\\{#{1,2}\\*(.*?)\\*\\${1,2}\\}";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(primaryText);
        for (int loopCounter = 0; matcher.find(); loopCounter++) {
            if (loopCounter > 100) break;
            String phraseAlt = matcher.group(1);
            // Takes the start of the phrase inside the marked-up string and converts it to its
            // start in the stripped string.
            int start = matcher.start(1);
            start = toVisibleIndex(primaryText, start);
            // Digits and marker characters nested inside the phrase are removed, so the key
            // matches the text that stripMarkers leaves.
            phraseAlt = phraseAlt.replaceAll("[0-9]", "").replace("{", "").replace("}", "").replace("#", "").replace("*", "").replace("$", "");
            // One key per distinct phrase; a repeated phrase adds its next position to the same
            // list.
            if (!wordPositions.containsKey(phraseAlt)) {
                ArrayList<Integer> pos = new ArrayList<Integer>(3);
                pos.add(start);
                wordPositions.put(phraseAlt, pos);
            } else {
                ArrayList<Integer> pos = wordPositions.get(phraseAlt);
                pos.add(start);
            }
        }
        
        // Stripping comes last because the segment and phrase matches above need the markers in
        // place.
        primaryText = stripMarkers(primaryText);
    }
    
    // Converts a position in the marked-up text to the position after the marker characters are removed
    private int toVisibleIndex(String text, int position) {
        // Every digit before the position is counted, whether it came from a marker or from the
        // sentence itself. Example: in "a {#*b*$}" group 1 starts at 5, and the three characters
        // "{#*" lie before it, giving 2, the index of "b" in "a b".
        int offset = 0;
        for (int i = 0; i < position; i++) {
            if (markerChars.contains(text.charAt(i)))
                offset++;
        }
        
        return position - offset;
    }
    
    private void parseSecondaryMarkers() {
        if (secondaryText == null || secondaryText.equals("")) return;
        
        String regex = "\\{([0-9]+)#(.*?)\\$[0-9]+\\}";
        segmentsB = new String[MAX_SEGMENTS];
        for (int i = 0; i < segmentsB.length; i++)
            segmentsB[i] = "";
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(secondaryText);
        for (int loopCounter = 0; matcher.find(); loopCounter++) {
            if (loopCounter > 100) break;
            
            if (segmentsB[Integer.parseInt(matcher.group(1))].equals("")
                 || segmentsB[Integer.parseInt(matcher.group(1))].equals(matcher.group(2))) {
                segmentsB[Integer.parseInt(matcher.group(1))] = matcher.group(2);
            } else {
                segmentsB[Integer.parseInt(matcher.group(1))] += " " + matcher.group(2);
            }
        }
        
        // Unlike the primary pass, no positions are kept here; highlightWordList later finds each
        // occurrence by text.
        regex = altMarkup? "\\{#\\*(.*?)\\*\\$\\}":"\\{#{1,2}\\*(.*?)\\*\\${1,2}\\}";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(secondaryText);
        for (int loopCounter = 0; matcher.find(); loopCounter++) {
            if (loopCounter > 100) break;
            String phraseAlt = matcher.group(1);
            phraseAlt = phraseAlt.replaceAll("[0-9]", "").replace("{", "").replace("}", "").replace("#", "").replace("*", "").replace("$", "");
            if (!wordList.contains(phraseAlt))
                wordList.add(phraseAlt);
        }
        
        secondaryText = stripMarkers(secondaryText);
    }
    
    /**
     * Returns null for null or empty input. Example: "{3#cat$3}" becomes "cat$3}" after the first
     * pass and "cat" after the second; "{#*dog*$}" becomes "*dog*" and then "dog". Any remaining
     * {, }, #, * or $ is then removed wherever it appears, ordinary text included.
     */
    private String stripMarkers(String sentence) {
        if (sentence == null || "".equalsIgnoreCase(sentence))
            return null;
        
        // Numbered openers are removed as whole units so their digits go with them; digits
        // elsewhere in the sentence survive.
        String regex = "\\{[0-9]*#";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sentence);
        sentence = matcher.replaceAll("");

        regex = "\\$[0-9]*\\}";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(sentence);
        sentence = matcher.replaceAll("");
        
        String clean = sentence.replace("{", "");
        clean = clean.replace("}", "");
        clean = clean.replace("#", "");
        clean = clean.replace("*", "");
        clean = clean.replace("$", "");
        return clean;
    }
    
    /**
     * Spans are added from broadest to most specific: the base color, every segment occurrence,
     * the marked phrases, then the focused segment. Where they overlap, the later layer's color is
     * the one drawn. The primary line, a newline and the secondary line are joined in that order.
     */
    private SpannableStringBuilder buildSpannedText(int focusIndex) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        SpannableString primarySpannable = new SpannableString(primaryText);
        primarySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_L1)), 0,
                               primarySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        for (int i = 0; i < segmentsA.length; i++)
            highlightAllSegments(i, primarySpannable, true);
        
        // For each whole-word occurrence, the phrase span replaces any segment span added above.
        highlightWords(wordPositions, primarySpannable);
        // Does nothing when focusIndex is -1.
        highlightSegment(focusIndex, primarySpannable, true);
        highlightSegment(focusIndex, primarySpannable, true);
        span.append(primarySpannable); span.append("\n");
        
        SpannableString secondarySpannable = new SpannableString(secondaryText);
        secondarySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_L2)), 0,
                               secondarySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        for (int i = 0; i < segmentsB.length; i++)
            highlightAllSegments(i, secondarySpannable, false);
        
        highlightWordList(wordList, secondarySpannable);
        highlightSegment(focusIndex, secondarySpannable, false);
        highlightSegment(focusIndex, secondarySpannable, false);
        span.append(secondarySpannable);
        return span;
    }
    
    /**
     * Highlights only the first occurrence of the segment's text, with a blue background and a
     * WordSpan whose segmentIndex is -1, so a click on it is resolved by text lookup. In the
     * primary line the occurrence must also pass isWholeWord; the secondary line has no such
     * check.
     */
    private void highlightSegment(int index, SpannableString str, boolean isPrimary) {
        if (index < 0) return;
        
        String text = segmentsA[index];
        int start = -1, end = -1;
        if (!isPrimary) {
            text = segmentsB[index];
            start = secondaryText.indexOf(text, 0);
            end = start + text.length();
        } else {
            start = primaryText.indexOf(text, 0);
            end = start + text.length();
        }
        
        // Segment text not found in the stripped sentence: nothing is highlighted.
        if (start < 0) return;
        if ((isPrimary && isWholeWord(primaryText, start, text)) || !isPrimary) {
            str.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new WordSpan(text, isPrimary, context.getResources().getColor(R.color.wordSelectFront),-1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * For each phrase key, walks the occurrences in primaryText, starting each search at the
     * previous end, so overlapping occurrences are not found. Example: "aa" in "aaa" is found only
     * at 0. Only the keys are read here; occurrences are found afresh.
     */
    private void highlightWords(HashMap<String, ArrayList<Integer>> wordPostion, SpannableString str) {
        if (wordPostion == null || wordPostion.size() == 0) return;
        
        for (Map.Entry<String, ArrayList<Integer>> ent : wordPostion.entrySet()) {
            String key = ent.getKey();
            
            int start = 0, end = 0;
            for (int loopCounter = 0; start >= 0; loopCounter++) {
                if (loopCounter > 100) break;
                
                String text = key;
                start = primaryText.indexOf(text, end);
                end = start + text.length();
                if (start < 0)
                    break;
                
                try {
                    // The occurrence is widened by one character on each side, cut at either end
                    // of the sentence, and matched with \b around the escaped key. Example: key
                    // "cat" at 2..5 in "a cat." tests " cat.", which matches; "cat" inside "cats"
                    // fails, and the continue skips it.
                    String pattern = "\\b" + escapeRegex(key) + "\\b";
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = null;
                    if (start == 0)
                        m = p.matcher(primaryText.substring(start, end + 1));
                    else if (end == primaryText.length())
                        m = p.matcher(primaryText.substring(start - 1, end));
                    else
                        m = p.matcher(primaryText.substring(start - 1, end + 1));
                    boolean flag = m.find();
                    if (!flag) continue;
                    
                    // Earlier ClickableSpans in this range, such as segment spans, are removed so
                    // the phrase span is the only clickable span there.
                    ClickableSpan[] spans = str.getSpans(start, end, ClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (int i = 0; i < spans.length; i++)
                            str.removeSpan(spans[i]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                // If the boundary check throws, the exception is printed and this span is still
                // set.
                str.setSpan(new WordSpan(key, false, context.getResources().getColor(R.color.navigation),-1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * Unlike highlightWords, every occurrence in secondaryText gets a span. There is no whole-word
     * check, and spans already there are not removed.
     */
    private void highlightWordList(ArrayList<String> wordPostion, SpannableString str) {
        if (wordPostion == null || wordPostion.isEmpty()) return;
        
        for (String text : wordPostion) {
            int start = 0, end = 0;
            for (int loopCounter = 0; start >= 0; loopCounter++) {
                if (loopCounter > 100) break;
                
                start = secondaryText.indexOf(text, end);
                end = start + text.length();
                if (start < 0)
                    break;
                
                str.setSpan(new WordSpan(text, false, context.getResources().getColor(R.color.navigation),-1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    private boolean isWholeWord(String sentence, int start, String word) {
        boolean flag = false;
        
        try {
            ArrayList<String> splitters = new ArrayList<String>(Arrays.asList(AppConfig.separators));
            // After the decrement, start is the index just before the word and end the index just
            // after it. Each is tested as a one-character string against AppConfig.separators. A
            // word at the start of the sentence needs only a separator after it, a word at the end
            // only one before it, and any other word both. Example: "cat" at 2 in "a cat." tests "
            // " at 1 and "." at 5. Any exception, such as a one-word sentence where end runs past
            // the text, leaves the result false.
            start--;
    
            int end = start + word.length() + 1;
            if (start == -1 && splitters.contains(sentence.substring(end, end + 1))) {
                flag = true;
            } else if ((end == sentence.length()) && splitters.contains(sentence.substring(start, start + 1))) {
                flag = true;
            } else if (splitters.contains(sentence.substring(start, start + 1)) && splitters.contains(sentence.substring(end, end + 1))) {
                flag = true;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
     
        return flag;
    }
    
    /**
     * Spans every occurrence of the slot's text with a WordSpan carrying segmentIndex, so a click
     * focuses this exact slot. Primary and secondary occurrences get different colors.
     * Out-of-range indexes and empty slots are skipped.
     */
    private void highlightAllSegments(int segmentIndex, SpannableString spannableString, boolean isPrimary) {
        if ((isPrimary && segmentIndex > segmentsA.length - 1) ||
            !isPrimary && segmentIndex > segmentsB.length - 1)
            return;
        
        String word = "";
        if (isPrimary)
            word = segmentsA[segmentIndex];
        else
            word = segmentsB[segmentIndex];
        if (word.equals("")) return;
        
        int start = 0, end = 0;
        for (int loopCounter = 0; start >= 0; loopCounter++) {
            if (loopCounter > 100) break;
            
            String text = word;
            // Each search starts at the previous match's end, so occurrences never overlap.
            start = isPrimary? primaryText.indexOf(text, end):secondaryText.indexOf(text, end);
            end = start + text.length();
            if (start < 0) break;
            
            if (isPrimary)
                spannableString.setSpan(new WordSpan(word, isPrimary, context.getResources().getColor(R.color.lex_prop_title), segmentIndex), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                spannableString.setSpan(new WordSpan(word, isPrimary, context.getResources().getColor(R.color.lex_info_name), segmentIndex), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
   
    private boolean containsString(String[] array, String word) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(word))
                return true;
        }
        
        return false;
    }
    
    /**
     * Returns the lowest matching slot, so text stored in two slots resolves to the first.
     */
    private int indexOfString(String[] array, String word) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(word))
                return i;
        }
        
        return -1;
    }
    
    /**
     * Prefixes each regex metacharacter with a backslash. The backslash is handled first, so
     * backslashes added for later characters are not escaped again. Example: "a.b" becomes "a\.b".
     * Null and empty input are returned unchanged.
     */
    public static String escapeRegex(String s) {
        if (s == null || s.equals("")) return s;
        String[] array = new String[] { 
                "\\",
                "$",
                "(",
                ")",
                "*",
                "+",
                ".",
                "[",
                "]",
                "?",
                "^",
                "{",
                "}",
                "|"
        };
            
        for (String word: array) {
            if (s.contains(word))
                s = s.replace(word, "\\" + word);
        }
       
        return s;
     }
}
