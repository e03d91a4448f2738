/*
 * Serializable record of one word test question, holding its options, its result and a test type,
 * all as strings.
 */
package valnevia.android.wordlist.obj;

/**
 * Word test unit data structure. Contian question and correct answer.
 */
public class WordTestUnit implements java.io.Serializable {

	//Options
	private String Options;
	
	//Result
	private String Result;
	
	//WordTestType
	private String WordTestType;
	
	/**
	 * Starts all three fields as empty strings, so getters return "" until set.
	 */
	public WordTestUnit() {
		super();
		setOptions("");
		setResult("");
		setWordTestType("");
	}

	/**
	 * Stores the arguments as given, including nulls.
	 */
	public WordTestUnit(String options, String result, String wordTestType) {
		super();
		Options = options;
		Result = result;
		WordTestType = wordTestType;
	}

	
	public String getOptions() {
		return Options;
	}

	public void setOptions(String options) {
		Options = options;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getWordTestType() {
		return WordTestType;
	}

	public void setWordTestType(String wordTestType) {
		WordTestType = wordTestType;
	}
}
