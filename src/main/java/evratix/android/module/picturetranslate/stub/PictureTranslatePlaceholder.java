/*
 * An empty public class declaring no fields, constructors or methods.
 */
package evratix.android.module.picturetranslate.stub;

public class PictureTranslatePlaceholder {
}
