/*
 * Describes one sentence book: its identity, display name, daily or sample type, default and
 * deleted flags, timestamps, and the sentences it holds in a public list. The sentence count is
 * either a stored number, set at construction or through the setter, or a value recomputed from
 * the loaded list whenever that list has entries. The nested enum turns the type string back into
 * a typed value, and its constant names match the two type strings.
 */
package evratix.android.module.sentence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SentenceBook implements Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * These strings equal the enum constant names, so SentenceBookType.parse(getType()) yields the
	 * matching constant.
	 */
	public static final String DailySentenceBookType = "DailySentenceBook";
	public static final String SampleSentenceBookType = "SampleSentenceBook";
	private String guid;
	private boolean isDefault = false;
	private String displayName;
	private Long createTime;
	private Long lastModifiedTime;
	private String lastModifiedDevice;
	private int sentenceCount = 0;
	/**
	 * This list is public and is also reached through getSentences and setSentences; setSentences
	 * may store null here, and getSentenceCount tolerates that.
	 */
	public List<Sentence> Sentences = null;
	private boolean deletedFlag = false;
	private String type;

	/**
	 * The no-argument form defaults to the daily type.
	 */
	public SentenceBook()
	{
		this.createTime = System.currentTimeMillis();
		this.lastModifiedTime = System.currentTimeMillis();
		this.Sentences = new ArrayList<Sentence>();
		this.type = DailySentenceBookType;
	}

	public SentenceBook(String type)
	{
		this.createTime = System.currentTimeMillis();
		this.lastModifiedTime = System.currentTimeMillis();
		this.Sentences = new ArrayList<Sentence>();
		this.type = type;
	}

	/**
	 * sentenceCount comes from the caller because Sentences starts empty; until sentences are
	 * added, getSentenceCount returns this number.
	 */
	public SentenceBook(String guid, String displayname, boolean isDefault, String type, boolean deletedFlag,
			int sentenceCount)
	{
		this.isDefault = isDefault;
		this.Sentences = new ArrayList<Sentence>();
		this.sentenceCount = sentenceCount;
		this.guid = guid;
		this.displayName = displayname;
		this.createTime = System.currentTimeMillis();
		this.lastModifiedTime = System.currentTimeMillis();
		this.lastModifiedDevice = "";
		this.deletedFlag = deletedFlag;
		this.type = type;
	}

	public boolean isIsDefault()
	{
		return isDefault;
	}

	public void setIsDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	public String getGUID()
	{
		return guid;
	}

	public void setGUID(String guid)
	{
		this.guid = guid;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public Long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Long createTime)
	{
		this.createTime = createTime;
	}

	public Long getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Long lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getLastModifiedDevice()
	{
		// Returns an empty string in place of a null device, so callers never receive null.
		if (lastModifiedDevice == null)
			return "";
		else
			return lastModifiedDevice;
	}

	public void setLastModifiedDevice(String lastModifiedDevice)
	{
		this.lastModifiedDevice = lastModifiedDevice;
	}

	public boolean isDeletedFlag()
	{
		return deletedFlag;
	}

	public void setDeletedFlag(boolean deletedFlag)
	{
		this.deletedFlag = deletedFlag;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public enum SentenceBookType
	{
		DailySentenceBook, SampleSentenceBook, NOVALUE;

		/**
		 * valueOf throws for a null or unknown name; both cases are caught and reported as
		 * NOVALUE, so parse("Other") returns NOVALUE.
		 */
		public static SentenceBookType parse(String s)
		{
			try
			{
				return valueOf(s);
			} catch (Exception ex)
			{
				return NOVALUE;
			}
		}
	}

	public int getSentenceCount()
	{
		// With a non-empty list the count is recomputed and cached, skipping soft-deleted
		// sentences: three sentences with one deleted give 2. A null or empty list falls back to
		// the stored count.
		if (Sentences != null && !Sentences.isEmpty())
		{
			int count = 0;
			for (Sentence s : Sentences)
				if (!s.isDeletedFlag())
					count++;
			this.sentenceCount = count;
		}
		return sentenceCount;
	}

	public void setSentenceCount(int sentenceCount)
	{
		this.sentenceCount = sentenceCount;
	}

	public void clearSentences()
	{
		this.Sentences = new ArrayList<Sentence>();
		this.sentenceCount = 0;
	}

	public List<Sentence> getSentences()
	{
		return Sentences;
	}

	public void setSentences(List<Sentence> sentences)
	{
		this.Sentences = sentences;
	}

	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException
	{
		aInputStream.defaultReadObject();
	}

}
