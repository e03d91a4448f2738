/*
 * Serializable word entry holding the headword, phonetic, definition, user note, timestamp, test
 * counts and lists of phonetic and test units. It can be built empty, from explicit values, or
 * from a query response's web result. Familiarity is not kept between reads; each read recomputes
 * it from the correct and wrong test counts. Deletion state is read and written through IsDeleted
 * alone.
 */
package valnevia.android.wordlist.obj;

import evratix.android.query.schema.QueryResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Single word unit contian some lexical fileds.
 */
public class WordUnit implements Serializable{
	
	/**
	 * Static unique ID for the serialization.
	 */
	private static final long serialVersionUID = 7983214843273667800L;

	/**
	 * No method here reads or writes it; isDeletedFlag and setDeletedFlag use IsDeleted.
	 */
	private boolean DeletedFlag = false;

	private String HeadWord;
	
	private String Phonetic;

	private String QuickDefinition;
	
	private String Note = "";
	
	private Long LastModefiedTime;

	private boolean IsDeleted = false;
	
	/**
	 * Initialized at declaration, so every constructor starts with both lists non-null.
	 */
	private List<PhoneticUnit> PhoneticList = new ArrayList<PhoneticUnit>();
	
	private List<WordTestUnit> WordTestList = new ArrayList<WordTestUnit>();
	
	/**
	 * Transient, so it is 0 after deserialization until getFamiliarity recomputes it.
	 */
	private transient double Familiarity;
	
	private int CorrectCountInTest;
	
	private int WrongCountInTest;
	
	private int Unit;
	
	/**
	 * Uses the setters so that text fields start as "", counts and unit start at 0, and the
	 * timestamp is the current time.
	 */
	public WordUnit() {
		super();
		
		setHeadWord("");
		setPhonetic("");
		setUserNote("");
		setQuickDefinition("");
		setLastModefiedTime(System.currentTimeMillis());
		setCorrectCountInTest(0);
		setWrongCountInTest(0);
		setUnit(0);
	}

	/**
	 * Only QuickDefinition is null-guarded; the other arguments are stored as given, and the
	 * counts and unit keep their default 0.
	 */
	public WordUnit(String headWord,
			String phonetic, String quickDefinition,
			Long lastModefiedTime, String userNote) {
		super();
		HeadWord = headWord;
		Phonetic = phonetic;
		QuickDefinition = quickDefinition;
		if (QuickDefinition == null) {
			QuickDefinition = "";
		}
		LastModefiedTime = lastModefiedTime;
		
		Note = userNote;
	}
	
	/**
	 * With a null response or web result, every field keeps its initializer value, so HeadWord is
	 * null and Note is "".
	 */
	public WordUnit(QueryResponse res){
		super();
		if (res == null) {
			return;
		}
		
		if (res.getWebResult() == null) {
			return;
		}

		if (res.getWebResult().getHeadWordEntry() != null) {
			HeadWord = res.getWebResult().getHeadWordEntry().getHeadWord();
			QuickDefinition = res.getWebResult().getHeadWordEntry().getQuickDefinition();
			if (QuickDefinition == null) {
				QuickDefinition = "";
			}
		}
		
		// Only the first phonetic entry's target is used, and PhoneticList is not filled from the
		// response.
		if (res.getWebResult().getPhonetics() != null &&
				res.getWebResult().getPhonetics().size() > 0) {
			
			Phonetic = res.getWebResult().getPhonetics().get(0).getTarget();
			if (Phonetic == null) {
				Phonetic = "";
			}
			
			if (PhoneticList == null) {
				PhoneticList = new ArrayList<PhoneticUnit>();
			}
		}
				
		if (WordTestList == null) {
			WordTestList = new ArrayList<WordTestUnit>();			
		}
		
		LastModefiedTime = System.currentTimeMillis();
		
		Note = "";
	}
	
	public double getFamiliarity() {
		// The score is correct squared over one plus wrong squared, times 0.1, capped at 1; e.g. 3
		// correct and 1 wrong give 9/2*0.1 = 0.45, while 4 correct and 0 wrong give 1.6, which is
		// capped to 1.0.
		double numerator = Math.pow(CorrectCountInTest, 2);
		double denominator = Math.pow(WrongCountInTest, 2);
		
		double familiarity = (numerator/(1+denominator))*0.1;
		Familiarity = Math.min(familiarity, 1);
		
		return Familiarity;
	}

	/**
	 * The next getFamiliarity call replaces the stored value.
	 */
	public void setFamiliarity(double familiarity) {
		Familiarity = familiarity;
	}

	public String getHeadWord() {
		return HeadWord;
	}

	public void setHeadWord(String headWord) {
		HeadWord = headWord;
	}

	public String getPhonetic() {
		return Phonetic;
	}

	public void setPhonetic(String phonetic) {
		Phonetic = phonetic;
	}

	public String getQuickDefinition() {
		return QuickDefinition;
	}
	
	public String getUserNote() {
		return Note;
	}

	public void setUserNote(String userNote) {
		Note = userNote;
	}

	public void setQuickDefinition(String quickDefinition) {
		QuickDefinition = quickDefinition;
	}

	public Long getLastModefiedTime() {
		return LastModefiedTime;
	}

	public void setLastModefiedTime(Long lastModefiedTime) {
		LastModefiedTime = lastModefiedTime;
	}

	public boolean isDeletedFlag() {
		return IsDeleted;
	}

	public void setDeletedFlag(boolean deletedFlag) {
		IsDeleted = deletedFlag;
	}

	public int getCorrectCountInTest() {
		return CorrectCountInTest;
	}

	public void setCorrectCountInTest(int correctCountInTest) {
		CorrectCountInTest = correctCountInTest;
	}

	public int getWrongCountInTest() {
		return WrongCountInTest;
	}

	public void setWrongCountInTest(int wrongCountInTest) {
		WrongCountInTest = wrongCountInTest;
	}

	public int getUnit() {
		return Unit;
	}

	public void setUnit(int unit) {
		Unit = unit;
	}

	public List<PhoneticUnit> getPhoneticList() {
		return PhoneticList;
	}
	
	/**
	 * Replaces the contents of the current list with the elements of ls, keeping the same list
	 * object when one exists.
	 */
	public void resetPhoneticList(List<PhoneticUnit> ls) {
		
		if (PhoneticList == null) {
			PhoneticList = new ArrayList<PhoneticUnit>();
			PhoneticList.addAll(ls);
		} else {
			PhoneticList.clear();
			PhoneticList.addAll(ls);
		}
	}

	public void setPhoneticList(PhoneticUnit phonetic) {
		if (PhoneticList == null) {
			PhoneticList = new ArrayList<PhoneticUnit>();
		} else {
			PhoneticList.add(phonetic);
		}
	}

	public List<WordTestUnit> getWordTestList() {
		return WordTestList;
	}

	public void setWordTestListList(WordTestUnit wordTestList) {
				
		if (WordTestList == null) {
			WordTestList = new ArrayList<WordTestUnit>();
		} else {
			WordTestList.add(wordTestList);
		}
	}
		
}
