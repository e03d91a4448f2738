/*
 * Models a word book: its identity and timestamps, a list of WordItem entries, review and learning
 * counters, and DailyStat records keyed by a date string. Callers add, insert, remove and look up
 * words by position or head word, and these methods tolerate a null list. getWordCount recounts
 * non-deleted items whenever the list has entries and otherwise returns the stored count, so a
 * book built with only a count still reports it. Timestamps use yyyy-MM-dd HH:mm:ss; daysSince and
 * setReviewNumIfNewDay turn them into whole elapsed days.
 */
package evratix.android.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WordBook implements Serializable {
	private String displayName;
	private String guid;
	private String createTime;
	private String lastModifiedTime;
	private String lastModifiedDevice;
	private boolean readOnly = false;
	/**
	 * Stored count, overwritten by getWordCount whenever words has items.
	 */
	private int wordCount = 0;
	private int reviewNum;
	private int todayLearntNum;
	private int newWordNum;
	/**
	 * Keyed by a date string. The attribute constructor leaves this null, so putDailyStat and
	 * recordLearnt create it on demand, and getDailyStats may return null.
	 */
	private HashMap<String, DailyStat> dailyStats=null;
	public List<WordItem> words = null;
	private boolean isDefault = false;
	private static final long serialVersionUID = 1L;

	public static enum WordBookColumn {
		IsDefault, DeletedFlag, Words, GUID, DisplayName, CreateTime, LastModifiedTime, LastModifiedDevice, IsReadOnly, ReviewNum, TodayLearntNum, NewWordNum,
		Word, NOVALUE;

		public static WordBookColumn parse(String s) {
			try {
				return WordBookColumn.valueOf(s);
			} catch (Exception e) {
				return NOVALUE;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public WordBook() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.createTime = sdf.format(new Date());
		this.words = new ArrayList<WordItem>();
		this.dailyStats=new HashMap<String, DailyStat>();
		this.reviewNum = 0;
		this.todayLearntNum = 20;
		this.newWordNum = 0;
	}
	
	/**
	 * Builds a book from stored attributes; words starts empty and dailyStats stays null, and
	 * wordCount is kept as given until words gets items.
	 */
	public WordBook(String displayName,String guid,String createTime,String lastModifiedTime,boolean readonly, boolean isDefault,int wordCount,int newWordNum) {
		this.displayName=displayName;
		this.guid=guid;
		this.createTime=createTime;
		this.lastModifiedTime=lastModifiedTime;
		this.lastModifiedDevice="";
		this.readOnly=readonly;
		this.wordCount=wordCount;
		this.words = new ArrayList<WordItem>();
		this.isDefault=isDefault;
		this.reviewNum = 0;
		this.todayLearntNum = 20;
		this.newWordNum = newWordNum;
	}

	public void putDailyStat(String date, DailyStat stat) {
		if (this.dailyStats==null) {
			this.dailyStats=new HashMap<String, DailyStat>();
		}
		// Both branches leave stat as the only entry for date, replacing any earlier one.
		if (dailyStats.containsKey(date)) {
			dailyStats.remove(date);
			dailyStats.put(date, stat);
		} else {
			dailyStats.put(date, stat);
			
		}
	}
	
	/**
	 * Sets the target on the date's DailyStat, creating one with zero learnt words if none exists;
	 * an existing stat keeps its learnt count.
	 */
	public void recordLearnt(int everydayWordNum,  String date) {
		if (this.dailyStats==null) {
			this.dailyStats=new HashMap<String, DailyStat>();
		}
		DailyStat dailyStat = this.dailyStats.get(date);
		if (dailyStat == null)
			dailyStat = new DailyStat(0, everydayWordNum);
		dailyStat.setEverydayWordNum(everydayWordNum);
		// The put stores a newly created stat; for an existing one it stores the same object
		// again.
		this.dailyStats.put(date, dailyStat);
	}
	
	@SuppressLint("SimpleDateFormat")
	public int daysSince(Date date) {
		long daysPassed=0;
		if (this.createTime == null || this.createTime.isEmpty())
			return 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date createDate = sdf.parse(this.createTime);
			daysPassed = (date.getTime() - createDate.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return (int)daysPassed;
	}
	
	public int getSize() {
		if(words==null) return 0;
		return words.size();
	}
	
	public boolean isEmpty() {
		return (words != null && words.size() > 0) ? false : true;
	}

	public WordItem getWord(int position) {
		// Only positions at or past the end return null; a negative position reaches get, which
		// throws IndexOutOfBoundsException.
		if (words == null || words.size() <= position)
			return null;
		return words.get(position);
	}
	
	public boolean containsWord(String headWord) {
		if (words == null || words.size() <= 0)
			return false;

		for (WordItem wi : words) {
			// Exact, case-sensitive head-word match; deleted items are included.
			if (wi.getHeadWord().equals(headWord))
				return true;
		}

		return false;
	}
	
	public boolean containsWordWithText(String headWord,String text) {
		if (words != null && words.size() > 0) {
			for (WordItem wi : words) {
				// Both the head word and the item's word text must match; items whose word is null
				// or empty never match.
				if (wi.getHeadWord().equals(headWord)
						&& TextUtils.isEmpty(wi.getWord())==false
						&& wi.getWord().equals(text))
					return true;
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	public void setReviewNumIfNewDay(int num) {
		if (this.lastModifiedTime == null)
			return;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date lastModified = sdf.parse(this.lastModifiedTime);
			long daysPassed = (System.currentTimeMillis() - lastModified
					.getTime()) / 1000 / 60 / 60 / 24;
			if (daysPassed >= 1)
				this.reviewNum = num;

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void removeWord(int position) {
		if (words == null || words.size() <= 0)
			return;
		// Positions past the end are ignored.
		if (words.size() > position) {
			words.remove(position);
			return;
		}
	}
	
	public void addWord(WordItem wi) {
		if(words==null)
			words=new ArrayList<WordItem>();
		words.add(wi);
	}
	
	public void addWord(int position,WordItem wi) {
		if(words==null)
			words=new ArrayList<WordItem>();
		// The list's add throws if position is outside 0 to size.
		words.add(position,wi);
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getLastModifiedDevice() {
		// Never returns null, so callers can compare or concatenate the result directly.
		if (this.lastModifiedDevice == null)
			return "";
		else
			return lastModifiedDevice;
	}

	public void setLastModifiedDevice(String lastModifiedDevice) {
		this.lastModifiedDevice = lastModifiedDevice;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public int getWordCount() {
		if (words != null && words.isEmpty() == false) {
			int count = 0;
			for (Iterator<WordItem> iterator = words.iterator(); iterator
					.hasNext();) {
				WordItem word = iterator.next();
				if (word.isDeleted() == false)
					count++;
			}
			// The live count replaces the stored one, so later calls on an emptied list return
			// this value.
			this.wordCount = count;
		}
		return this.wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	/**
	 * Returns the book's own list, so a caller's changes to it change the book.
	 */
	public List<WordItem> getWords() {
		return words;
	}

	public void setWords(List<WordItem> words) {
		this.words = words;
	}

	public int getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(int reviewNum) {
		this.reviewNum = reviewNum;
	}

	public int getTodayLearntNum() {
		return todayLearntNum;
	}

	public void setTodayLearntNum(int todayLearntNum) {
		this.todayLearntNum = todayLearntNum;
	}

	public int getNewWordNum() {
		return newWordNum;
	}

	public void setNewWordNum(int newWordNum) {
		this.newWordNum = newWordNum;
	}

	public HashMap<String, DailyStat> getDailyStats() {
		return this.dailyStats;
	}

	public void setDailyStats(HashMap<String, DailyStat> dailyStats) {
		this.dailyStats = dailyStats;
	}
}
