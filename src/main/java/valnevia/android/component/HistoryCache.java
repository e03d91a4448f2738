/*
 * Static helpers over the shared LocalDictionary.histCache stack of visited words. pushWord turns
 * null into an empty string, skips an empty word on an empty stack and never pushes the word
 * already on top. popWord returns an empty string when pop fails, and lastWord peeks without
 * removing.
 */
package valnevia.android.component;

import valnevia.android.dataMng.LocalDictionary;

public class HistoryCache {
  public static void pushWord(String word) {
    try {
      if (word == null) {
        word = "";
      }
      if (LocalDictionary.histCache.isEmpty() && !word.equals("")) {
        LocalDictionary.histCache.push(word);
      } else if (!LocalDictionary.histCache.isEmpty()
          && !LocalDictionary.histCache.lastElement().equals(word)) {
        LocalDictionary.histCache.push(word);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println(ex);
    }
  }
  
  public static String popWord() {
    String result = "";
    try {
      result = LocalDictionary.histCache.pop();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }
  
  public static boolean isEmpty() {
    return LocalDictionary.histCache.isEmpty();
  }
  
  public static void cleanStack() {
    if (LocalDictionary.histCache != null) LocalDictionary.histCache.clear();
  }
  
  public static String lastWord() {
    if (isEmpty()) {
      return "";
    } else {
      return LocalDictionary.histCache.lastElement();
    }
  }
}
