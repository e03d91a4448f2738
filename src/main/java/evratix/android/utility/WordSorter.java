/*
 * Sorts word units and sentences in place with Collections.sort. It sorts either by head word or
 * related word, converted to pinyin, or by last-modified time. Each method builds one comparator
 * and wraps it in reverseOrder for the other direction. toPinyin turns CJK characters into
 * toneless lowercase pinyin, so Chinese and Latin text can be compared with compareToIgnoreCase on
 * one alphabet.
 */
package evratix.android.utility;

import android.text.TextUtils;

import evratix.android.module.sentence.Sentence;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class WordSorter {
    public static void sortWordUnitsByHeadWord(List<WordUnit> list, final boolean ascending, final boolean byAlphabet) {

        Comparator<WordUnit> comparator = new Comparator<WordUnit>() {
            @Override
            public int compare(WordUnit o1, WordUnit o2) {
                return compareUnits(o1, o2);
            }

            public int compareUnits(WordUnit left, WordUnit right) {
                String text1 = left.getHeadWord();
                String text2 = right.getHeadWord();
                // With byAlphabet false, only Chinese head words are converted, and other words
                // are compared as written. For example, "苹果" becomes "pingguo" and sorts after
                // "pear" and before "plum".
                if (!byAlphabet) {
                    if (TextUtil.isChineseText(text1)) {
                        text1 = toPinyin(text1);
                    }
                    if (TextUtil.isChineseText(text2)) {
                        text2 = toPinyin(text2);
                    }
                }
                // Head words must be non-null, because a null text1 throws here.
                int result = text1.compareToIgnoreCase(text2);
                return result;
            }
        };
        if (ascending) {
            // Collections.sort is stable, so items with equal keys keep their current order.
            Collections.sort(list, comparator);
        } else {
            Collections.sort(list, Collections.reverseOrder(comparator));
        }

    }

    public static void sortWordUnitsByTime(List<WordUnit> list, final boolean ascending) {
        Comparator<WordUnit> comparator = new Comparator<WordUnit>() {
            @Override
            public int compare(WordUnit o1, WordUnit o2) {
                return compareUnits(o1, o2);
            }

            public int compareUnits(WordUnit left, WordUnit right) {
                // Compares the getLastModefiedTime values with their own compareTo.
                return left.getLastModefiedTime().compareTo(right.getLastModefiedTime());
            }
        };
        // When ascending is false this uses that natural order. When ascending is true it uses the
        // reversed order.
        if (!ascending) {
            Collections.sort(list,comparator);
        }else{
            Collections.sort(list, Collections.reverseOrder(comparator));
        }
    }

    public static void sortSentencesByRelatedWord(List<Sentence> list, final boolean ascending) {
        Comparator<Sentence> comparator = new Comparator<Sentence>() {
            @Override
            public int compare(Sentence o1, Sentence o2) {
                return compareSentences(o1, o2);
            }

            public int compareSentences(Sentence firstSentence, Sentence secondSentence) {
                // Related words are always converted, whatever their script. A null or empty
                // related word becomes "", which sorts first in ascending order.
                String text1 = toPinyin(firstSentence.getRelatedWord());
                String text2 = toPinyin(secondSentence.getRelatedWord());
                int result = text1.compareToIgnoreCase(text2);
                return result;
            }
        };
        if (ascending) {
            Collections.sort(list, comparator);
        } else {
            Collections.sort(list, Collections.reverseOrder(comparator));
        }
    }

    public static void sortSentencesByTime(List<Sentence> list, final boolean ascending) {
        Comparator<Sentence> comparator = new Comparator<Sentence>() {
            @Override
            public int compare(Sentence o1, Sentence o2) {
                return compareSentences(o1, o2);
            }

            public int compareSentences(Sentence left, Sentence right) {
                return left.getLastModefiedTime().compareTo(right.getLastModefiedTime());
            }
        };
        if (!ascending) {
            Collections.sort(list,comparator);
        }else{
            Collections.sort(list, Collections.reverseOrder(comparator));
        }
    }


    public static String toPinyin(String inputString) {
        // The output format is lowercase letters, no tone marks, and ü written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        if (TextUtils.isEmpty(inputString)) return "";
        // The input is trimmed first, so leading and trailing whitespace never affects ordering.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < input.length; i++) {
                // Each character in the CJK range U+4E00 to U+9FA5 contributes the first reading
                // pinyin4j returns. A character with several pronunciations therefore always uses
                // its first listed one.
                if (java.lang.Character.toString(input[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            input[i], format);
                    output += temp[0];
                } else if (input[i] > 'A' && input[i] < 'Z') {
                    output += java.lang.Character.toString(input[i]);
                    output = output.toLowerCase();
                } else {
                    output += java.lang.Character.toString(input[i]);
                }
            }
        } catch (Exception e) {
        }
        return output;
    }
}
