/*
 * One translated text from a translate-array response, with the detected source language, the
 * sentence lengths and optional dictionary sense groups. TranslateManager attaches the sense
 * groups after parsing.
 */
package evratix.android.module.translate.result;

import evratix.android.query.schema.SenseGroup;

import java.util.ArrayList;
import java.util.List;

public class TranslateResult {
	public String from;
    public int translatedLength;
    public String translatedText;
    public int originalLength;
    
    /**
     * This stays null until reset or setEntries runs, so callers of getEntries must handle null.
     */
    private List<SenseGroup> entries;
    
    public void reset() {
    	from = "";
    	originalLength = 0;
    	translatedLength = 0;
    	translatedText = "";
    	this.entries = new ArrayList<SenseGroup>();
    }
    
	public List<SenseGroup> getEntries() {
		return entries;
	}
	public void setEntries(List<SenseGroup> entries) {
		this.entries = entries;
	}
}
