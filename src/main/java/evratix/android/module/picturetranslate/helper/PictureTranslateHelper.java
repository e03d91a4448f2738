/*
 * Declares an empty public class with no fields or methods.
 */
package evratix.android.module.picturetranslate.helper;

public class PictureTranslateHelper {
}
