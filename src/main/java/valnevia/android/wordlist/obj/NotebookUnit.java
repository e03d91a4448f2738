/*
 * Serializable notebook record holding metadata and a list of WordUnit entries. When that list has
 * entries, the word count is derived from it and counts only words not flagged deleted; otherwise
 * the stored count is returned. The constructor and the setter keep two deletion flags equal, and
 * reads use the second flag.
 */
package valnevia.android.wordlist.obj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Notebook unit contian some fileds for notebook.
 */
public class NotebookUnit implements Serializable{
	
	/**
	 * Static unique ID for the serialization.
	 */
	private static final long serialVersionUID = -7524987498458858261L;
	
	/**
	 * Left null by the no-argument constructor, as is DisplayName.
	 */
	private String GUID;
	
	private String DisplayName;
	
	private Long CreateTime;
	
	private Long LastModifiedTime;
	
	private String lastModifiedDevice;
	
	/**
	 * Written together with IsDeleted but never read in this class.
	 */
	private boolean DeletedFlag = false;
	
	private boolean IsReadOnly = false;
	
	/**
	 * Holds only while Words is null or empty; otherwise getWordCount overwrites it.
	 */
	private int WordCount = 0;
	
	/**
	 * Public and also returned by getWords without a copy, so callers can change the list
	 * directly.
	 */
	public List<WordUnit> Words;
	
	private boolean IsDefault = false;
	
	private boolean IsDeleted = false;
	
	/**
	 * Leaves lastModifiedDevice null, which getLastModifiedDevice turns into an empty string.
	 */
	public NotebookUnit() {
		super();
		CreateTime = System.currentTimeMillis();
		LastModifiedTime = System.currentTimeMillis();
		Words = new ArrayList<WordUnit>();
	}
	
	public NotebookUnit(String gUID, String displayName,
			boolean deletedFlag, boolean isReadOnly, boolean isDefault,
			int wordCount) {
		super();
		GUID = gUID;
		DisplayName = displayName;
		CreateTime = System.currentTimeMillis();
		LastModifiedTime = System.currentTimeMillis();
		lastModifiedDevice = "";
		DeletedFlag = deletedFlag;
		IsDeleted = deletedFlag;
		IsReadOnly = isReadOnly;
		WordCount = wordCount;
		Words = new ArrayList<WordUnit>();
		IsDefault = isDefault;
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

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		CreateTime = createTime;
	}

	public Long getLastModifiedTime() {
		return LastModifiedTime;
	}

	public void setLastModifiedTime(Long lastModifiedTime) {
		LastModifiedTime = lastModifiedTime;
	}

	public String getLastModifiedDevice() {
		// Null appears after the no-argument constructor or a null setter call, and callers get ""
		// instead.
		if (lastModifiedDevice == null) {
			return "";
		} else {
			return lastModifiedDevice;
		}
	}

	public void setLastModifiedDevice(String lastModifiedDevice) {
		this.lastModifiedDevice = lastModifiedDevice;
	}
	
	public boolean isDeletedFlag() {
		return IsDeleted;
	}
	
	public void setDeletedFlag(boolean deletedFlag) {
		DeletedFlag = deletedFlag;
		IsDeleted = deletedFlag;
	}

	public boolean isIsReadOnly() {
		return IsReadOnly;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		IsReadOnly = isReadOnly;
	}

	public int getWordCount() {
		if (Words != null) {
			if (!Words.isEmpty()) {
				// For example, three words with one flagged deleted give 2, which is also cached
				// in WordCount.
				int wordCountTmp = 0;
				for (WordUnit iter : Words) {
					if (iter.isDeletedFlag()) {
						continue;
					}					
					wordCountTmp++;
				}
				WordCount = wordCountTmp;
			}
		}
		
		return WordCount;
	}

	public void setWordCount(int wordCount) {
		WordCount = wordCount;
	}

	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier from getWords keeps
	 * its old words.
	 */
	public void clearWords() {
		Words = new ArrayList<WordUnit>();
		WordCount = 0;
	}

	public List<WordUnit> getWords() {
		return Words;
	}

	public void setWords(List<WordUnit> words) {
		Words = words;
	}
	
	/**
	 * Only default field reading takes place, so Words and the timestamps come back exactly as
	 * serialized.
	 */
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException{
		in.defaultReadObject();
	}
	
}
