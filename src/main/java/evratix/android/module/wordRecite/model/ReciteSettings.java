/*
 * Serializable per-book recitation settings and counters. Daily progress lives in a map keyed by
 * epoch day. getCurrentProgress and setCurrentProgress read and write today's entry through
 * DateUtil.getCurrentEpochDay and mirror it in currentProgress. The batch size is clamped against
 * the words not yet reviewed, so wordCount and reviewedCount need to be set before setBatchSize
 * for the clamp to use current counts.
 */
package evratix.android.module.wordRecite.model;

import evratix.android.utility.DateUtil;

import java.io.Serializable;
import java.util.HashMap;

public class ReciteSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String subtitle = null;
	private boolean soundEnabled = true;
	private boolean meaningEnabled = true;
	private boolean simplified = !false;
	private boolean shuffled = false;
	private int fontStyle = 0;
	private int fontSize = 12;
	private int reciteIndex = 0;
	private int reviewedCount = 0;
	private int wordCount = 0;
	private int currentProgress = 0;
	private int batchSize = 50;
	private int reserved = 0; // not used for now
	/**
	 * Maps an epoch day to that day's progress; the null checks in the accessors allow for an
	 * instance whose map is null, and putProgress recreates it.
	 */
	private HashMap<Long, Integer> progressByDate = new HashMap<Long, Integer>();
	
	
	public boolean isShuffled() {
		return shuffled;
	}

	public void setShuffled(boolean shuffled) {
		this.shuffled = shuffled;
	}

	public boolean isSimplified() {
		return simplified;
	}

	public void setSimplified(boolean simplified) {
		this.simplified = simplified;
	}

	public boolean isMeaningEnabled() {
		return meaningEnabled;
	}

	public void setMeaningEnabled(boolean meaningEnabled) {
		this.meaningEnabled = meaningEnabled;
	}
	
	/**
	 * Returns -1 only when the map itself is null; callers check hasProgress first, as
	 * getCurrentProgress does, since a day absent from the map gives a null Integer that cannot be
	 * unboxed to int.
	 */
	public int getProgress(long epochDay) {
		if(progressByDate != null) {
			return progressByDate.get(epochDay);
		}
		return -1;
	}
	
	public boolean hasProgress(long epochDay) {
		if(progressByDate != null) {
			return progressByDate.containsKey(epochDay);
		}
		return false;
		
	}
	
	public void putProgress(long epochDay, int progress) {
		if(progressByDate == null) {
			progressByDate = new HashMap<Long, Integer>();
		}
		
		progressByDate.put(epochDay, progress);
		
	}
	
   public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setFontSizeAndStyle(int fontSize, int fontStyle) {
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
	}

	public int getReciteIndex() {
		return reciteIndex;
	}

	public void setReciteIndex(int reciteIndex) {
		this.reciteIndex = reciteIndex;
	}

	public int getReviewedCount() {
		return reviewedCount;
	}

	public void setReviewedCount(int reviewedCount) {
		this.reviewedCount = reviewedCount;
	}
	
     /**
      * Recomputed from today's map entry on every call, so the field only holds the result of the
      * last call; a day with no entry reads as 0.
      */
     public int getCurrentProgress() {
		long epochDay = DateUtil.getCurrentEpochDay();
		if(hasProgress(epochDay)) {
			currentProgress = progressByDate.get(epochDay);
		} else {
			currentProgress = 0;
		}
		return currentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		putProgress(DateUtil.getCurrentEpochDay(), currentProgress);
		this.currentProgress = currentProgress;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		// Clamps the request to the remaining words; if that yields 0, it falls back to the
		// remaining count, or to wordCount when nothing remains. Example: wordCount 100 and
		// reviewed 80 turn a request of 50 into 20 and a request of 0 into 20; with reviewed 100,
		// a request of 50 becomes 0 and then 100.
		this.batchSize = batchSize > wordCount - reviewedCount ? wordCount - reviewedCount : batchSize;
		if(this.batchSize == 0) {
			this.batchSize = wordCount - reviewedCount <= 0 ? wordCount  : wordCount - reviewedCount;
		}
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
		// Only ever shrinks batchSize: for example, wordCount 30 with batch 50 sets batch to 30,
		// and a wordCount of 0 or below leaves it unchanged.
		if(wordCount > 0 && wordCount < batchSize) {
			batchSize = wordCount;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String bookName_Acronym) {
		this.name = bookName_Acronym;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
}
