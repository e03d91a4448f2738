/*
 * Kind of translation item, read by name from the Type element.
 */
package evratix.android.module.translate.request;

public enum TranslateType {
    COMMON,
    VISITOR,
    GUIDE
}
