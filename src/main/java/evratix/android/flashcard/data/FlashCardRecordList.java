/*
 * Holds one word list: its identity and timestamps, its FlashCardRecord entries, and daily study
 * counters. Timestamps are stored as "yyyy-MM-dd HH:mm:ss" strings and parsed on demand by
 * getUseDays and setReviewNumAfterOneDay. newWordNumGUIDMap keeps one FlashCardWordListNum per
 * word-list GUID. The record list is public and also returned by its getter, so callers may change
 * it directly, and both add methods recreate it if it has been set to null.
 */
package evratix.android.flashcard.data;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlashCardRecordList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String GUID;
	private String DisplayName;
	private String CreateTime;
	private String LastModifiedTime;
	private String lastModifiedDevice;
	private boolean DeletedFlag = false;
	private boolean IsDefault = false;
	/**
	 * Cached count. getWordCount overwrites it with the live count whenever the record list is
	 * non-empty, and returns it unchanged otherwise.
	 */
	private int wordCount = 0;
	private int reviewNum;							//本词表单个到期复习单词数目
	private int newWordNum;							//本词表每天应该学习的新词数目
	private int todayLearntNum;						//本词表今天已经学习的新词数目
	public List<FlashCardRecord> flashCardWordList = null;
	private HashMap<String, FlashCardWordListNum> newWordNumGUIDMap = null;
	
	public enum FlashCardKey {
		IsDefault, DeletedFlag, Words, 
		GUID, DisplayName, CreateTime, LastModifiedTime, LastModifiedDevice, IsReadOnly,
		ReviewNum,TodayLearntNum,NewWordNum,
		Word,
		
		NOVALUE;
		/**
		 * Same fallback as the record key enum: an unknown or null name returns NOVALUE instead of
		 * throwing.
		 */
		public static FlashCardKey getKey(String key) {
			FlashCardKey skey;
			try {
				skey = valueOf(key);
			} catch (Exception ex) {
				skey = NOVALUE;
			}
			return skey;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public FlashCardRecordList() {
		 // Stamps the creation time as now and starts with an empty list and map, no reviews due,
		 // and a default of 20 new words a day.
		 DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
         Date dt= new Date();  
		 String createTime = df.format(dt);  
		 this.CreateTime = createTime;
		 flashCardWordList = new ArrayList<FlashCardRecord>();
		 newWordNumGUIDMap = new HashMap<String, FlashCardWordListNum>();
		 reviewNum = 0;
		 newWordNum = 20;
		 todayLearntNum = 0;
	}

	/**
	 * This constructor leaves newWordNumGUIDMap null. putNewWordNumGUIDMap and resetEverydayNumber
	 * create the map on demand.
	 */
	public FlashCardRecordList(String GUID, String DisplayName, String CreateTime, String LastModifiedTime, boolean DeletedFlag, boolean isDefault, int wordCount, int todayLearntNum) {
		this.GUID = GUID;
		this.DisplayName = DisplayName;
		this.CreateTime = CreateTime;
		this.LastModifiedTime = LastModifiedTime;
		// lastModifiedDevice starts empty here. The default constructor leaves it null, which
		// getLastModifiedDevice also reports as "".
		this.lastModifiedDevice = "";
		this.DeletedFlag = DeletedFlag;
		this.wordCount = wordCount;
		this.flashCardWordList = new ArrayList<FlashCardRecord>();
		this.IsDefault = isDefault;
		reviewNum = 0;
		newWordNum = 20;
		this.todayLearntNum = todayLearntNum;
	}
	
	public void putNewWordNumGUIDMap(String wordListGUID, FlashCardWordListNum newWordNum){
		if ( newWordNumGUIDMap == null )
			newWordNumGUIDMap = new HashMap<String, FlashCardWordListNum>();
		
		// Removing before putting has the same effect as a single put: the entry for that GUID is
		// replaced.
		if ( newWordNumGUIDMap.containsKey(wordListGUID)){
			newWordNumGUIDMap.remove(wordListGUID); 
			newWordNumGUIDMap.put(wordListGUID, newWordNum);
		}else
			newWordNumGUIDMap.put(wordListGUID, newWordNum);
	}
	
	public void resetEverydayNumber(int newNumber, String wordListGUID){
		 if ( newWordNumGUIDMap == null )
			 newWordNumGUIDMap = new HashMap<String, FlashCardWordListNum>();
		 // A GUID with no entry gets a new counter with zero words learnt. An existing entry keeps
		 // its learnt count and last time, and only its daily target changes.
		 FlashCardWordListNum fwln = newWordNumGUIDMap.get(wordListGUID);
		 if ( fwln == null ){
			 fwln = new FlashCardWordListNum(0, newNumber) ;
		 }
		 fwln.setEverydayWordNum(newNumber);
		 newWordNumGUIDMap.put(wordListGUID, fwln);
	}
	/**
	 * 获取词表创建的天数
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public int getUseDays(Date date) {
		// 计算词表创建日期到给定日期之间的天数
		int days = 0;
		// Only the leading date of CreateTime is parsed, because DateFormat.parse(String) ignores
		// text after the pattern, so days are counted from local midnight of the creation day. The
		// integer divisions truncate, so 129600000 ms (1.5 days) gives 1. An empty, null or
		// unparsable CreateTime gives 0.
		if (CreateTime != null && !CreateTime.isEmpty()) {
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date createDate = df.parse(CreateTime);
				days = (int) ((date.getTime() - createDate.getTime()) / 1000 / 60 / 60 / 24);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return days;
	}
	
	/**
	 * 该词表中的单词数目
	 */
	public int size() {
		// Counts every record, including those flagged deleted. getWordCount counts only live
		// ones.
		return flashCardWordList == null ? 0 : flashCardWordList.size();
	}
	
	public boolean isNullOrEmpty() {
		return flashCardWordList == null || flashCardWordList.size() <= 0;
	}

	public FlashCardRecord getAtInt(int position) {
		// A position at or past the end returns null. The position must not be negative.
		return flashCardWordList != null && flashCardWordList.size() > position ? flashCardWordList
				.get(position) : null;
	}
	
	public boolean hasThisWord(String headWord){
		boolean hasThisWord = false;
		if (flashCardWordList != null && flashCardWordList.size() > 0) {
			for (FlashCardRecord item:flashCardWordList) {
				// Calls equals on each record's head word, so every record scanned needs a
				// non-null head word. The first match ends the scan.
				if ( item.getHeadWord().equals(headWord)){
					hasThisWord = true;
					break;
				}
			}
		}
		return hasThisWord;
	}
	@SuppressLint("SimpleDateFormat")
	public void setReviewNumAfterOneDay(int remainedNum) {
		// 判断词表上次修改时间与系统时间的时间差是否大于一天
		if (LastModifiedTime == null) {
			return;
		}
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(LastModifiedTime);
			long currTime = System.currentTimeMillis();
			// reviewNum is replaced only when at least 24 whole hours have passed since
			// LastModifiedTime. For example, 23 hours truncates to 0 and leaves it unchanged, and
			// a null or unparsable time also leaves it unchanged.
			if ((currTime - date.getTime()) / 1000 / 60 / 60 / 24 >= 1) {
				reviewNum = remainedNum;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void deleteWord(int position) {
		// A position past the end is ignored. The position must not be negative.
		if (flashCardWordList != null && flashCardWordList.size() > 0 && flashCardWordList.size() > position) {
			flashCardWordList.remove(position);
		}
	}

	public void add(FlashCardRecord item) {
		if(flashCardWordList==null){
			flashCardWordList=new ArrayList<FlashCardRecord>();
		}
		
		flashCardWordList.add(item);
	}
	
	public void add(int location,FlashCardRecord item) {
		if(flashCardWordList==null){
			flashCardWordList=new ArrayList<FlashCardRecord>();
		}
		// location must lie between 0 and the current size inclusive, as ArrayList.add requires.
		flashCardWordList.add(location,item);
	}
	

	public boolean isIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getLastModifiedTime() {
		return LastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		LastModifiedTime = lastModifiedTime;
	}

	public String getLastModifiedDevice() {
		// Never returns null, so callers can compare or store the result without a null check.
		return lastModifiedDevice == null ? "" : lastModifiedDevice;
	}

	public void setLastModifiedDevice(String lastModifiedDevice) {
		this.lastModifiedDevice = lastModifiedDevice;
	}

	public boolean isDeletedFlag() {
		return DeletedFlag;
	}

	public void setDeletedFlag(boolean deletedFlag) {
		DeletedFlag = deletedFlag;
	}

	public int getWordCount() {
		// 计算词表中该词表没有被删除的单词数目
		if (flashCardWordList != null && !flashCardWordList.isEmpty()) {
			int count = 0;
			for (FlashCardRecord entity : flashCardWordList) {
				if (!entity.isDeletedFlag())
					count++;
			}
			wordCount = count;
		}
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public List<FlashCardRecord> getFlashCardWordList() {
		return flashCardWordList;
	}

	public void setFlashCardWordList(List<FlashCardRecord> flashCardWordList) {
		this.flashCardWordList = flashCardWordList;
	}

	public int getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(int reviewNum) {
		this.reviewNum = reviewNum;
	}

	public int getNewWordNum() {
		return newWordNum;
	}

	public void setNewWordNum(int newWordNum) {
		this.newWordNum = newWordNum;
	}

	public int getTodayLearntNum() {
		return todayLearntNum;
	}

	public void setTodayLearntNum(int todayLearntNum) {
		this.todayLearntNum = todayLearntNum;
	}

	public HashMap<String, FlashCardWordListNum> getNewWordNumGUIDMap() {
		return newWordNumGUIDMap;
	}

	public void setNewWordNumGUIDMap(HashMap<String, FlashCardWordListNum> newWordNumGUIDMap) {
		this.newWordNumGUIDMap = newWordNumGUIDMap;
	}

}
