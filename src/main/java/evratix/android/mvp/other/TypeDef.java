/*
 * Shared public string constants: a key named "type" and three type identifier values.
 */
package evratix.android.mvp.other;

/**
 * APP相关typedef
 */
public class TypeDef {

  public static String Tag = "type";
  public static String TYPE_ADV_WEB = "adb_web";
  public static String TYPE_WORD_NUMBER_TEST = "word_number_test";
  public static String TYPE_WORD_APPLY_TEST = "word_apply_test";
}
