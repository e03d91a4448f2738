/*
 * Models one flash-card word with its spaced-review state and works out when it is next due. The
 * review interval is 5 raised to ten times learnedness, in seconds. That interval is added to
 * lastAttemptTime in milliseconds, and compareTo, getNextReviewTime, isReviewWordNow and
 * isReviewWordToday each compute this same formula, so a change must be made in all of them.
 * Records flagged deleted sort last and are never due today. The phonetic string holds a US part
 * and a UK part separated by '#', which the two phonetic getters split apart and bracket.
 */
package evratix.android.flashcard.data;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlashCardRecord implements Comparable<FlashCardRecord> {
	public enum FlashCardRecordKey {
		HeadWord, 
		Phonetic,
		QuickDefinition, 
		LastAttempt, 
		Learnedness,
		RateOfIncrease, 
		NextRateOfIncrease, 
		PreviousBucket, 
		IsDeletedFlag, 
		WordListGUIDs,
		Word,
		
		NOVALUE;
		/**
		 * Maps a stored key name to its constant. valueOf throws IllegalArgumentException for an
		 * unknown name and NullPointerException for null, and both fall back to NOVALUE, so
		 * callers can switch on the result without handling exceptions.
		 */
		public static FlashCardRecordKey getKey(String key) {
			FlashCardRecordKey skey;
			try {
				skey = valueOf(key);
			} catch (Exception ex) {
				skey = NOVALUE;
			}
			return skey;
		}
	}
	
	private String headWord = null;
	private String quickDefinition = null;
	private String phonetic = null;
	private String lastAttempt = null;
	/**
	 * Sets the review interval. For example, 0 gives 5^0 = 1 second, 0.2 gives 25 seconds, 0.5
	 * gives 3125 seconds (about 52 minutes) and 1.0 gives 9765625 seconds (about 113 days).
	 */
	private double learnedness;
	private double rateOfIncrease;
	private double nextRateOfIncrease;
	private String wordListGUIDs = null;
	private int previousBucket;
	private boolean isDeletedFlag;
	/**
	 * Milliseconds since the epoch. It stays 0 until set, so an unset card counts as due once its
	 * interval has passed after the epoch.
	 */
	private long lastAttemptTime = 0;
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(FlashCardRecord another) {
		int compareInt = 0;
		// Deleted records sort after live ones and tie with each other, so a sorted list puts
		// every review candidate first.
		if ( this.isDeletedFlag && another.isDeletedFlag )
			compareInt = 0;
		else if ( this.isDeletedFlag )
			compareInt = 1;
		else if ( another.isDeletedFlag )
			compareInt = -1;
		else{
			// Live records are ordered by next due time, earliest first. The +0.5 rounds the
			// interval to whole seconds before the int cast.
			int rateTime1 = (int) (Math.pow(5, (this.learnedness * 10.0)) + 0.5);
			int rateTime2 = (int) (Math.pow(5, (another.learnedness * 10.0)) + 0.5);
			// Multiplying by 1000L widens to long before the multiply, so millisecond intervals
			// are not computed in int arithmetic.
			long nextTime1 = lastAttemptTime + rateTime1 * 1000L;
			long nextTime2 = another.lastAttemptTime + rateTime2 * 1000L;
			compareInt = nextTime1 < nextTime2 ? -1 : (nextTime1 == nextTime2 ? 0 : 1);
		}
		return compareInt;
	}

	public Long getNextReviewTime(){
		int rateTime = (int) (Math.pow(5, (learnedness * 10.0)) + 0.5);
		long nextTime = lastAttemptTime + rateTime * 1000L;
		return nextTime;
	}
	
	
	/**
	 * 判断这个词是否到了复习的时间了
	 * 
	 * @param now
	 *            当前的系统时间
	 * @return
	 */
	public boolean isReviewWordNow(long now) {
		// A card whose due time equals now counts as due, because the test is <=.
		boolean isReviewWord = false;

		// 根据学会程度计算下次复习的时间
		long nextTime =  getNextReviewTime();

		// 当前系统时间减去上次时间判断下次复习的间隔是否大于现在的时间
		if (nextTime <= now){
			isReviewWord = true;
		}
		return isReviewWord;
	}
	
	/**
	 * 判断今天是否还需要学习这个词了，
	 * 计算方法是： 下一次学习时间是否不晚于明天 00：00 的时间值
	 * 
	 */
	
	@SuppressLint("SimpleDateFormat")
	public boolean isReviewWordToday(){
		// Deleted cards are excluded before any time arithmetic is done.
		if ( isDeletedFlag )
			return false;
		
		boolean isReviewWord = false;
		int rateTime = (int) (Math.pow(5, (learnedness * 10.0)) + 0.5);
		long nextTime = lastAttemptTime + rateTime * 1000L;
		
		Date currentTime = new Date();
 	    // The pattern's time part is the literal text 00:00:00. Formatting now and parsing it back
 	    // with the same pattern therefore gives local midnight at the start of today. If parsing
 	    // fails, currentTime keeps the current moment.
 	    SimpleDateFormat formatter = 
 	       new SimpleDateFormat ("yyyy-MM-dd 00:00:00");
 	    String dateString = formatter.format(currentTime);
 	    
 	   try {
		currentTime = formatter.parse(dateString);
	} catch (ParseException e) {
		e.printStackTrace();
	}

 	   // Adding one day gives the next local midnight, so a card due at any moment up to and
 	   // including that instant counts as due today. A card just attempted with learnedness 1.0 is
 	   // due about 113 days later and does not qualify.
 	   long todayTime = currentTime.getTime() + 24 * 60 * 60  * 1000; //明天的时间00：00
		
		if (nextTime <= todayTime ){
			isReviewWord = true;
		}
		return isReviewWord;
	}
	

	public boolean isInWordList(String WordListGUID) {
		if (wordListGUIDs == null)
			return false;
		
		// Matching is a substring test on the whole stored string, not a comparison against
		// separately split GUIDs.
		return wordListGUIDs.contains(WordListGUID);
	}

	
	/**
	 * 获取美式音标
	 * @return
	 */
	public String getPhoneticUS(){
	String strUS = null;
		
		// Null or empty phonetic returns null. Otherwise it takes everything before the first '#',
		// so "US: abc#UK: def" gives "US: abc". It then wraps the text after the "US: " prefix in
		// brackets, giving "US: [abc]", unless the text already contains '['.
		if ( phonetic != null && phonetic.length() > 0){
			strUS = phonetic;
			if (phonetic.contains("#")){
				strUS = phonetic.substring(0, phonetic.indexOf("#"));
			}
			
			if (!strUS.contains("[") && strUS.startsWith("US: ")){
				strUS = "US: [" + strUS.substring(4) +"]";
			}
			
			return strUS;
		}
		else
			return null;
	}
	
	public String getPhoneticUK(){
		String strUK = null;
			
			if ( phonetic != null && phonetic.length() > 0){
			// Splitting on '#' and taking the second piece gives the UK part, so "US: abc#UK: def"
			// yields "UK: [def]". With no '#', or nothing after it, there is only one piece and
			// null is returned.
			String[] strPhonetic = phonetic.split("\\#");
			if (strPhonetic.length >= 2){
				strUK = strPhonetic[1];
			}else
				return null;
			
			if (strUK.contains("#")){
				strUK = strUK.replace("#", "");
			}

			if (!strUK.contains("[") && strUK.startsWith("UK: ")){
				strUK = "UK: [" + strUK.substring(4) +"]";
			}
			
			return strUK;
			}
			else
				return null;
		}
	
	public String getHeadWord() {
		return headWord;
	}

	public void setHeadWord(String headWord) {
		this.headWord = headWord;
	}

	public String getQuickDefinition() {
		return quickDefinition;
	}

	public void setQuickDefinition(String quickDefinition) {
		this.quickDefinition = quickDefinition;
	}

	public String getLastAttempt() {
		return lastAttempt;
	}

	public void setLastAttempt(String lastAttempt) {
		this.lastAttempt = lastAttempt;
	}

	public double getLearnedness() {
		return learnedness;
	}

	public void setLearnedness(double learnedness) {
		this.learnedness = learnedness;
	}

	public double getRateOfIncrease() {
		return rateOfIncrease;
	}

	public void setRateOfIncrease(double rateOfIncrease) {
		this.rateOfIncrease = rateOfIncrease;
	}

	public double getNextRateOfIncrease() {
		return nextRateOfIncrease;
	}

	public void setNextRateOfIncrease(double nextRateOfIncrease) {
		this.nextRateOfIncrease = nextRateOfIncrease;
	}

	public int getPreviousBucket() {
		return previousBucket;
	}

	public void setPreviousBucket(int previousBucket) {
		this.previousBucket = previousBucket;
	}

	public boolean isDeletedFlag() {
		return isDeletedFlag;
	}

	public void setDeletedFlag(boolean isDeletedFlag) {
		this.isDeletedFlag = isDeletedFlag;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getWordListGUIDs() {
		return wordListGUIDs;
	}



	public void setWordListGUIDs(String wordListGUIDs) {
		this.wordListGUIDs = wordListGUIDs;
	}

	public FlashCardRecord(){
	
	}

	public long getLastAttemptTime() {
		return lastAttemptTime;
	}

	public void setLastAttemptTime(long lastAttempttTime) {
		this.lastAttemptTime = lastAttempttTime;
	}

	@SuppressLint("SimpleDateFormat")
	public void setLastAttemptTime(String lastAttemptTime ) {
		DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        try {
			this.lastAttemptTime= df.parse(lastAttemptTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
}
