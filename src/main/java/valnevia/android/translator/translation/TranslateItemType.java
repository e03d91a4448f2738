/*
 * Item kinds; the row adapter gives GUIDE its own layout and treats the rest alike.
 */
package valnevia.android.translator.translation;

public enum TranslateItemType {
	COMMON, VISITOR, GUIDE
}
