/*
 * Mutable record of one translation: texts, locale codes and display names for both sides, plus a
 * type and a creation time.
 */
package valnevia.android.translator.translation;

public class TranslateItem {

	public String targetCode;
	public String targetCodeName;
	public String sourceCode;
	public String sourceCodeName;
	public String source;
	public String target;
	public TranslateItemType type;
	public String createTime;

	/** Resets the texts and the locale codes. **/
	public void clear() {
		// Display names, type and createTime stay as they were.
		this.source = null;
		this.target = null;
		this.sourceCode = null;
		this.targetCode = null;
	}
}
