/*
 * Turns the example sense groups of a WebResult into a quick-definition list, or pulls out a
 * machine-translation string. Both parse methods first reset the static isMT flag and set it as a
 * side effect, so it reflects only the most recent call. A group whose part of speech matches the
 * mapped web label is looked for only when there is more than one group. For a Chinese keyword,
 * every sense is flattened into its own group. A result counts as a translation when it has one
 * entry, or two entries including the web group, and its first sense starts with the marker
 * prefix.
 */
package evratix.android.mvp.other;

import android.graphics.Paint;

import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.TextUtil;

import java.util.ArrayList;

public class QuickSearchUtils {
  public static boolean isMT = false;

  /**
   * Returns 0 for null or empty input; otherwise returns the width in pixels at the given size,
   * using a new default Paint on each call.
   */
  public static float getTextStrWidth(String s, float textSize) {
    if (s == null || "".equals(s)) {
      return 0;
    }
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    return paint.measureText(s);
  }

  public static ArrayList<SenseGroup> parseQuickDef(WebResult result, String keyword) {
    isMT = false;
    ArrayList<SenseGroup> list = result.getExamples();
    boolean isShowMS = false;

    // For no groups, a single placeholder sense group is returned and isMT stays false.
    if (list == null || list.size() == 0) {//无释义
      if (list == null) {
        list = new ArrayList<>();
      }
      SenseGroup g = new SenseGroup();
      g.addSense(new Sense("暂无释义"));
      list.add(g);
      return list;
    }

    // For example, groups [n., web] set isShowMS; a single group never does.
    if (list.size() > 1) {
      for (SenseGroup g : result.getExamples()) {
        String netPartOfSpeech = PartOfSpeechMapper.toPosAbbreviation("网络");
        if (g.getPartOfSpeech().equalsIgnoreCase(netPartOfSpeech)) {
          isShowMS = true;
          break;
        }
      }
    }
    boolean isChinese = TextUtil.isChineseText(keyword);
    // Builds one group per sense, so the size becomes the total sense count: groups with 3 and 1
    // senses give 4 entries.
    if (isChinese) {
      list = new ArrayList<>();
      for (SenseGroup dictSenseGroup : result.getExamples()) {
        for (Sense sense : dictSenseGroup.getSenses()) {
          SenseGroup newDictSenseGroup = new SenseGroup();
          newDictSenseGroup.addSense(new Sense(sense.getDisplayText()));
          list.add(newDictSenseGroup);
        }
      }
    }
    // && binds tighter than ||, so this means one entry with no web group, or two entries with
    // one. After flattening, the size is a sense count, while isShowMS still comes from the
    // original groups.
    if (list.size() == 1 && !isShowMS || list.size() == 2 && isShowMS) {
      ArrayList<Sense> senses = list.get(0).getSenses();
      if (senses != null && senses.size() > 0) {
        String translation = senses.get(0).getDisplayText();
        if (translation.startsWith("【翻译】")) {
          isMT = true;
        }
      }
    }
    return list;
  }

  /**
   * Follows the same steps as parseQuickDef, but returns only the translated text, or "" when
   * there is none.
   */
  public static String parseQuickTranslate(WebResult result, String keyword) {
    isMT = false;
    ArrayList<SenseGroup> list = result.getExamples();
    boolean isShowMS = false;

    if (list == null || list.size() == 0) {//无释义
      return "";
    }

    if (list.size() > 1) {
      for (SenseGroup g : result.getExamples()) {
        String netPartOfSpeech = PartOfSpeechMapper.toPosAbbreviation("网络");
        if (g.getPartOfSpeech().equalsIgnoreCase(netPartOfSpeech)) {
          isShowMS = true;
          break;
        }
      }
    }
    boolean isChinese = TextUtil.isChineseText(keyword);
    if (isChinese) {
      list = new ArrayList<>();
      for (SenseGroup dictSenseGroup : result.getExamples()) {
        for (Sense sense : dictSenseGroup.getSenses()) {
          SenseGroup newDictSenseGroup = new SenseGroup();
          newDictSenseGroup.addSense(new Sense(sense.getDisplayText()));
          list.add(newDictSenseGroup);
        }
      }
    }
    if (list.size() == 1 && !isShowMS || list.size() == 2 && isShowMS) {
      ArrayList<Sense> senses = list.get(0).getSenses();
      if (senses != null && senses.size() > 0) {
        String translation = senses.get(0).getDisplayText();
        if (translation.startsWith("【翻译】")) {
          isMT = true;
          // Strips the marker prefix and trims, so the prefix followed by " hello " gives "hello".
          return translation.substring("【翻译】".length()).trim();
        }
      }
    }
    return "";
  }
}
