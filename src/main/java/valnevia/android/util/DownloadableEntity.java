/*
 * Describes one downloadable item with its IDs, URLs, sizes in megabytes and local state, and
 * tracks progress as a byte count in completeLength. Byte sizes come from multiplying
 * compressSizeM by 1024 twice; the rate, download length and isDownloading checks compare
 * completeLength with that figure, and isSaved overrides progress to complete.
 */
package valnevia.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadableEntity {
	private String GUID;
	private String displayName;
	private String urlPicture;
	private String urlDownload;
	private float sizeM;
	private float compressSizeM;
	private String description;
	private int versionName;
	private boolean isSaved;
	private int wordCount;
	private int completeLength;
	private String actualSize;
	private String physicalPath;
	
	public DownloadableEntity(String gUID, String displayName,
			String urlPicture, String urlDownload, float compressSizeM,
			float sizeM, String description, int versionName, boolean isSaved,
			int wordCount, String physicalPath, String actualSize) {
		super();
		this.GUID = gUID;
		this.displayName = displayName;
		this.urlPicture = urlPicture;
		this.urlDownload = urlDownload;
		this.compressSizeM = compressSizeM;
		this.sizeM = sizeM;
		this.description = description;
		this.versionName = versionName;
		this.isSaved = isSaved;
		this.wordCount = wordCount;
		this.physicalPath = physicalPath;
		this.actualSize = actualSize;
		// A saved item starts with completeLength at its full compressed size in bytes, so 2.5 MB
		// gives 2621440; an unsaved one starts at 0.
		if (this.isSaved) {
			try {
				this.completeLength = (int) (this.compressSizeM * 1024 * 1024);
			} catch (Exception e) {
				this.completeLength = 0;
			}
		}
		else {
			this.completeLength = 0;
		}
	}
	
	public String getActualSize() {
		return actualSize;
	}
	public void setActualSize(String actualSize) {
		this.actualSize = actualSize;
	}
	
	public String getPhysicalPath() {
		return physicalPath;
	}
	public void setPhysicalPath(String physicalPath) {
		this.physicalPath = physicalPath;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getUrlPicture() {
		return urlPicture;
	}
	public void setUrlPicture(String urlPicture) {
		this.urlPicture = urlPicture;
	}
	public String getUrlDownload() {
		return urlDownload;
	}
	public void setUrlDownload(String urlDownload) {
		this.urlDownload = urlDownload;
	}
	public float getSizeM() {
		return sizeM;
	}
	public void setSizeM(float sizeM) {
		this.sizeM = sizeM;
	}
	
	/**
	 * Null, blank or unparsable text all end with sizeM 0: the blank case falls through to
	 * parseFloat, whose exception is caught; "3.2" gives 3.2.
	 */
	public void setSizeM(String sizeM) {
		if (sizeM == null || sizeM.trim().isEmpty()) {
			this.sizeM = 0;
		}
		try {
			this.sizeM = Float.parseFloat(sizeM);
		} catch (Exception e) {
			this.sizeM = 0;
		}
	}
	
	public float getCompressSizeM() {
		return compressSizeM;
	}
	public void setCompressSizeM(float compressSizeM) {
		this.compressSizeM = compressSizeM;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getVersionName() {
		return versionName;
	}
	public void setVersionName(int versionName) {
		this.versionName = versionName;
	}
	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	public int getCompleteLength() {
		return completeLength;
	}
	public void setCompleteLength(int completeLength) {
		this.completeLength = completeLength;
	}
	
	/**
	 * Saved items report 1 regardless of completeLength; otherwise bytes received are divided by
	 * the compressed size, so 1048576 of 2 MB gives 0.5. With compressSizeM 0 the floating-point
	 * division yields NaN or infinity rather than throwing.
	 */
	public double getDownloadCompleteRate() {
		double rate = 0;
		try {
			if (this.isSaved()) {
				rate = 1;
			}
			else {
				rate = this.completeLength * 1.0d / (this.compressSizeM * 1024 * 1024);
			}
		} catch (Exception e) {
			rate = 0;
		}
		return rate;
	}
	
	/**
	 * Truncates to whole bytes, so 1.5 MB gives 1572864.
	 */
	public int getDownloadLength() {
		int length = 0;
		try {
			length = (int) (this.compressSizeM * 1024 * 1024);
		} catch (Exception e) {
			length = 0;
		}
		return length;
	}
	
/**
 * Keeps the last run of word characters, a dot and word characters in the URL, so a host followed
 * by /files/dict.zip gives dict.zip; hyphens are not word characters, so my-dict.zip gives
 * dict.zip, and no match gives null.
 */
public String getFileName() {
	String regEx = "\\w+\\.\\w+";//匹配文件名
	String fileName = null;
	if (this.urlDownload == null || this.urlDownload.trim().isEmpty()) {
		return null;
	}
	Pattern pattern = Pattern.compile(regEx);
	Matcher matcher = pattern.matcher(this.urlDownload);
	while(matcher.find()) {
		fileName = matcher.group();
	}
	return fileName;
}

/**
 * True only for an unsaved entry that has received some data and whose completeLength is still
 * below the compressed size in bytes.
 */
public boolean isDownloading() {
	return !this.isSaved 
			&& this.completeLength > 0 
			&& this.completeLength < this.getDownloadLength();
}
}
