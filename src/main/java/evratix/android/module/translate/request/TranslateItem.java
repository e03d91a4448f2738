/*
 * One translation record: its source texts, target text, type, and language codes with display
 * names.
 */
package evratix.android.module.translate.request;

import java.util.ArrayList;
import java.util.List;

public class TranslateItem {
	public List<String> sources;
	public String target;
	public TranslateType type;
	public String sourceCode;
	public String sourceCodeName;
	public String targetCode;
	public String targetCodeName;
	
	public String displayName;
	
	/**
	 * The type, the code names and displayName keep their values.
	 */
	public void reset() {
		sources=new ArrayList<String>();
		target=null;
		sourceCode=null;
		targetCode=null;
	}
}
