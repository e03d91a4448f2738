/*
 * Holds one collected sentence: its English and Chinese text, a related word, an image reference,
 * a signature, a user note, a modification time and a soft-delete flag. It is Serializable, so it
 * can travel inside a serialized sentence book. getSentenceKey joins the signature and the related
 * word into the identity that the list adapters use for row selection.
 */
package evratix.android.module.sentence;

import evratix.android.query.schema.DailySentence;
import evratix.android.utility.TextUtil;

import java.io.Serializable;

public class Sentence implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String english;
	private String chinese;
	private String relatedWord;
	private String image;
	private String signature;
	private Long lastModifiedTime;
	private String userNote = "";
	private boolean deletedFlag = false;

	/**
	 * Starts every string field as an empty string and stamps the current time, so the getters
	 * never return null for a sentence built this way.
	 */
	public Sentence()
	{
		setEnglish("");
		setChinese("");
		setRelatedWord("");
		setImage("");
		setSignature("");
		setUserNote("");
		setLastModefiedTime(System.currentTimeMillis());
	}

	/**
	 * A null argument leaves english, chinese, relatedWord, image, signature and lastModifiedTime
	 * null; only userNote and deletedFlag keep their initializer values.
	 */
	public Sentence(DailySentence dailySentence)
	{
		if (dailySentence == null)
			return;

		this.english = dailySentence.English;
		this.chinese = dailySentence.Chinese;
		this.relatedWord = "";
		this.image = "";
		// The signature comes only from the English text, lower-cased before hashing and
		// upper-cased after, so two sentences that differ only in letter case get the same
		// signature.
		this.signature = TextUtil.md5Truncated(dailySentence.English.toLowerCase(), 24).toUpperCase();
		this.lastModifiedTime = System.currentTimeMillis();
		this.userNote = "";
	}

	public Sentence(String english, String chinese, String relatedWord, String image, String signature,
			Long lastModifiedTime, String userNote)
	{
		this.english = english;
		this.chinese = chinese;
		this.relatedWord = relatedWord;
		this.image = image;
		// Only a null image is replaced with an empty string; any other null argument is stored as
		// given.
		if (this.image == null)
			this.image = "";
		this.signature = signature;
		this.lastModifiedTime = lastModifiedTime;
		this.userNote = userNote;
	}

	public String getSentenceKey()
	{
		// For signature "AB12" and related word "run" the key is "AB12 run"; with an empty related
		// word it is "AB12 " with a trailing space.
		return this.signature + " " + this.relatedWord;
	}

	public String getEnglish()
	{
		return english;
	}

	public void setEnglish(String english)
	{
		this.english = english;
	}

	public String getChinese()
	{
		return chinese;
	}

	public void setChinese(String chinese)
	{
		this.chinese = chinese;
	}

	public String getRelatedWord()
	{
		return relatedWord;
	}

	public void setRelatedWord(String relatedWord)
	{
		this.relatedWord = relatedWord;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public void setUserNote(String userNote)
	{
		this.userNote = userNote;
	}

	public String getUserNote()
	{
		return userNote;
	}

	public Long getLastModefiedTime()
	{
		return lastModifiedTime;
	}

	public void setLastModefiedTime(Long lastModefiedTime)
	{
		this.lastModifiedTime = lastModefiedTime;
	}

	public boolean isDeletedFlag()
	{
		return deletedFlag;
	}

	public void setDeletedFlag(boolean deletedFlag)
	{
		this.deletedFlag = deletedFlag;
	}

}
