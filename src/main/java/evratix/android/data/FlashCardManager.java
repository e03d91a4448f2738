/*
 * Schedules flash-card study for one notebook at a time. Cards for every notebook live in one
 * WordBook, which is read from and written to a private XML file, and the current notebook's words
 * are split into pending new words and already scheduled cards. A single shared instance comes
 * from open, which saves the previous notebook's cards when switching and otherwise refreshes the
 * counts. Callers take a card from nextNewWord, nextWordInSession or the review and daily
 * variants, then hand it to recordAnswer, which moves it into schedule order and updates the
 * counters that the progress and text methods read. Editable notebooks are driven by pendingWords
 * and dueWords; read-only notebooks walk the notebook's own word list and a per-notebook count
 * kept in IntSettings.
 */
package evratix.android.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.PhoneticUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlashCardManager
{
	/**
	 * Shared instance, replaced only by open when a different notebook is opened.
	 */
	private static FlashCardManager instance = null;

	private final static String FLASHCARD_DIR = "flashcard";
	private final static String FLASHCARD_FILE_NAME = "flashcard.xml";

	/**
	 * Notebook words, keyed by headword, that have no card yet; a later duplicate headword
	 * replaces an earlier one.
	 */
	private HashMap<String,WordUnit> pendingWords = null;
	/**
	 * This notebook's scheduled cards, kept in compareSchedule order by insertSorted so the head
	 * is the next due card.
	 */
	private List<WordItem> dueWords = null;
	/**
	 * Cards due at the last count; getDueCount and the progress methods subtract reviewedCount
	 * from it.
	 */
	private int reviewCount=0;
	private int reviewedCount=0;
	/**
	 * Read-only cursor into notebook.Words, advanced past words that already have a card.
	 */
	private int wordIndex =0;
	/**
	 * Read-only count of new words handed out by nextWordInSession since the last reset.
	 */
	private int sequenceIndex=0;
	/**
	 * Editable position into pendingWords used by nextDailyWord.
	 */
	private int reviewIndex=0;
	private int dailyLimit = 10;

	/**
	 * State of each card handed out: 2 for a new word, 1 for a due review; recordAnswer and
	 * saveProgress read it.
	 */
	private Map<WordItem,Integer> wordStates= new HashMap<WordItem, Integer>();
	/**
	 * New words planned for this session, capped at dailyLimit when loaded.
	 */
	private int newWordCount=0;
	private int learntNewWordCount=0;

	/**
	 * Cards of every notebook, not just the open one; notebook filtering is done with matchesText
	 * on the GUID.
	 */
	private WordBook flashCardList=null;
	/**
	 * Set whenever cards change; open saves the list on a notebook switch only while this is true.
	 */
	public boolean dirty =false;

	private NotebookUnit notebook = null;

	/**
	 * Per-notebook integer keyed by GUID; read-only notebooks use it as the number of their words
	 * already planned.
	 */
	private IntSettings reviewCountStore = null;
	public Context context = null;

	/**
	 * Uses the given list without loading anything and leaves reviewCountStore unset; the counters
	 * keep their defaults until reset, refresh or loadWords runs.
	 */
	public FlashCardManager(WordBook flashCardList, NotebookUnit notebook, Context context)
	{
		this.flashCardList = flashCardList;
		this.notebook = notebook;
		this.context = context;
	}

	/**
	 * Reads the cards file, falls back to an empty WordBook, takes this notebook's daily limit
	 * from its saved DailyStat, and then fills the pending and due lists.
	 */
	public FlashCardManager(NotebookUnit notebook, Context appContext)
	{
		this.context = appContext;
		this.notebook = notebook;
		reviewCountStore = IntSettings.getInstance(appContext);
		flashCardList = readFromFile();
		if (flashCardList==null || flashCardList.isEmpty() )
			flashCardList = new WordBook();
		
		//读取每日单词量
		HashMap<String, DailyStat> dailyStat = flashCardList.getDailyStats();
		if(dailyStat != null)
		{
			DailyStat temp;
			// Daily stats are keyed by "GUID_" plus the notebook GUID, the same key that
			// saveProgress and setDailyLimit write.
			if((temp = dailyStat.get("GUID_"+notebook.getGUID()))!=null)
				dailyLimit = temp.getEverydayWordNum();
		}
		//填充应记单词表
		reset();
		reviewedCount = 0;
	}

	/**
	 * Reloads the word lists for the notebook's mode and restarts both session cursors; wordIndex
	 * is reset only by loadWordsReadOnly.
	 */
	public void reset()
	{

		if (isEditable())
			loadWords();
		else
			loadWordsReadOnly();

		sequenceIndex=0;
		reviewIndex=0;
	}

	public boolean isEditable()
	{
		return !notebook.isIsReadOnly();
	}

	/**
	 * Recounts for the same notebook without resetting the session cursors, so a session in
	 * progress keeps its position.
	 */
	public void refresh()
	{
		if (isEditable())
		{
			loadWords();
		}
		else
		{
			// For example, 50 words with 45 already planned and a limit of 10 give 5 new words;
			// with 45 left the limit caps it at 10.
			int learntCount = reviewCountStore.getInt(notebook.getGUID());
			//计算复习单词，统计有多少本单词表,用于初始化
			if(notebook.Words.size() >0 && notebook.Words.size()>learntCount)
			{
				newWordCount = notebook.Words.size() - learntCount;
				newWordCount = newWordCount<dailyLimit?newWordCount:dailyLimit;
			}else{
				newWordCount = 0;
			}
			reviewCount=0;
			long now = new Date().getTime();
			for (WordItem word : flashCardList.words)
			{
				if (word.matchesText(notebook.getGUID()) && word.isDueBy(now))
					reviewCount++;
			}
		}
		
		reviewedCount=0;
		learntNewWordCount=0;
	}

	/**
	 * Overwrites reviewCount with the number of this notebook's cards due now; the text methods
	 * save and restore the session value around it.
	 */
	private void countDueWords()
	{
		long now = new Date().getTime();
		reviewCount=0;

		for (WordItem word : flashCardList.words)
		{
			if (word.matchesText(notebook.getGUID()) && word.isDueBy(now))
				reviewCount++;
		}
	}

	public static FlashCardManager getInstance()
	{
		return instance;
	}

	//opens the flashcards of the given notebook
	//if it's the same notebook, refreshes the counts
	//otherwise saves the previous cards if they were changed
	public static FlashCardManager open(NotebookUnit book, Context appContext)
	{
		// A null notebook yields null and leaves the current instance untouched.
		if (book == null)
			return null;

		if (instance == null
			|| instance.getNotebook() == null
			|| !instance.getNotebook().getGUID().equals(book.getGUID()))
		{
			// Only the outgoing instance is saved, because the new instance reads the file again
			// and would otherwise miss its changes.
			if (instance != null && instance.flashCardList!=null && !instance.flashCardList.isEmpty() && instance.dirty)
				{
				instance.saveToFile(instance.flashCardList);
			}
			instance = new FlashCardManager(book,appContext);
		}
		else
		{
			// The notebook object is swapped so that changes made to the same notebook are seen by
			// refresh.
			instance.notebook = book;
			instance.refresh();
		}
		return instance;
	}

	/**
	 * Editable notebooks count scheduled cards; read-only ones return the stored plan count.
	 */
	public int getWordCount()
	{
		if (isEditable())
			return dueWords.size();
		else
			return reviewCountStore.getInt(notebook.getGUID());
	}
	
	/**
	 * New words available this session, at most dailyLimit.
	 */
	public int getSessionWordCount()
	{
		if (isEditable())
		{
			int newcount = pendingWords.size();
			return newcount>dailyLimit?dailyLimit:newcount;
		}
		else
		{
			// Clamped to between 0 and dailyLimit; for example, 8 words with 12 stored gives 0.
			int newcount = notebook.Words.size() - reviewCountStore.getInt(notebook.getGUID());
			return newcount>0?(newcount>dailyLimit?dailyLimit:newcount):0;
		}
	}

	//load words from the notebook and the flashcard list
	// words gets to react to changes made to the notebook
	public void loadWords()
	{
		// Rebuilt on every call, so words deleted from or added to the notebook are picked up.
		pendingWords = new HashMap<String,WordUnit>(100);
		reviewCount=0;
		newWordCount=0;

		if (notebook != null && notebook.Words != null && notebook.getWordCount()>0)
			for (WordUnit word : notebook.getWords())
		{
			//skip deleted words
			if (!word.isDeletedFlag())
				pendingWords.put(word.getHeadWord(), word);
		}
		
		//collects the words of this notebook that are already scheduled
		dueWords = new ArrayList<WordItem>(100);
		
		// With no cards at all every pending word is new, and dueWords stays empty.
		if (flashCardList==null || flashCardList.isEmpty())//empty wordbook
		{
			flashCardList = new WordBook();
			newWordCount = pendingWords.size();
			//只选择新词限制条件之内新词
			newWordCount = newWordCount>dailyLimit?dailyLimit:newWordCount;
			return ;
		}
		
		// Cards whose headword is no longer in the notebook are dropped from the shared list and
		// marked dirty, so the next save removes them.
		Iterator<WordItem> i = flashCardList.words.iterator();
		WordItem next ;
		String headword;
		
		while(i.hasNext())
		{
			next = i.next();
			if (next.matchesText(notebook.getGUID())) // same notebook
			{
				headword  = next.getHeadWord();
				if (pendingWords.containsKey(headword))
					insertSorted(dueWords, next);
				else
				{
					i.remove();
					dirty=true; //some word was removed
				}
			}
		}

		long now = new Date().getTime();

		// Scheduled words leave pendingWords, so a word is never both new and due; only cards due
		// now count toward reviewCount.
		for (int idx=0;idx < dueWords.size(); idx++)
		{
			WordItem word = dueWords.get(idx);
			pendingWords.remove(word.getHeadWord()); //we don't need to learn these later
			if (word.isDueBy(now)) 
				reviewCount++; //we have to review the word now
		}
		newWordCount = pendingWords.size();
		newWordCount = newWordCount>dailyLimit?dailyLimit:newWordCount;
	}

	//counts the planned and due words of a read-only notebook
	public void loadWordsReadOnly()
	{
		// Does nothing beyond clearing learntNewWordCount when the notebook has no words.
		learntNewWordCount = 0;
		if (notebook != null 
				&& notebook.Words != null 
				&& notebook.Words.size()>0)
		{
			//如果是最初,初始化FlashCardList为全新数据
			if (flashCardList ==null)
				flashCardList = new WordBook();
			wordIndex =0;
			reviewCount=0;
			long now = new Date().getTime();
			//统计已经在计划表中的词
			int planCount=0;
			for (WordItem word : flashCardList.getWords())
			{
				if (word!=null && notebook!=null  
						&& word.matchesText(notebook.getGUID()) )
				{
					planCount++;
					if (word.isDueBy(now))
						reviewCount++;  //we have to review the word now
				}
			}
			
			// The plan count is recomputed from the cards and stored, replacing the value
			// recordAnswer increments.
			reviewCountStore.putInt(notebook.getGUID(), planCount);
			
			//读取本词表还多少词需要学习
			if(notebook != null && notebook.Words != null && notebook.Words.size() > planCount )
			{
				// For example, 30 words with 25 planned gives 5 new words, and 30 with 10 planned
				// is capped at dailyLimit.
				int newc = notebook.Words.size() - planCount;
				newWordCount = newc >= dailyLimit?dailyLimit:newc;
			} else {
				newWordCount = 0;
			}
		}
	}

	/**
	 * Returns null only when the file is absent; on a parse or read error the exception is printed
	 * and the partly filled WordBook is returned.
	 */
	public WordBook readFromFile()
	{
		String WORDBOOK_DIR = context.getDir(FLASHCARD_DIR, Context.MODE_PRIVATE)
				.getAbsolutePath();

		String filePath = WORDBOOK_DIR + File.separator + FLASHCARD_FILE_NAME;
		if (!new File(filePath).exists())
			return null;

		WordBook wordbooks = new WordBook();

		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		try
		{
			InputStream io = new FileInputStream(filePath);

			parser.setInput(io, "UTF-8"); //设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tagName = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						// Each tag goes to the setter paired with it here, and saveToFile writes
						// the same pairs back, so both sides must change together. NewWordNum
						// holds the per-notebook DailyStat block and TodayLearntNum holds
						// newWordNum.
						switch (WordBook.WordBookColumn.parse(tagName))
						{
							case DisplayName:
								wordbooks.setGuid(parser.nextText());
								break;
							case IsDefault:
								wordbooks.setDefault(Boolean.parseBoolean(parser.nextText()));
								break;
							case DeletedFlag:
								wordbooks.setReadOnly(Boolean.parseBoolean(parser.nextText()));
								break;
							case GUID:
								wordbooks.setDisplayName(parser.nextText().trim());
								break;
							case CreateTime:
								wordbooks.setCreateTime(parser.nextText().trim());
								break;
							case LastModifiedTime:
								wordbooks.setLastModifiedTime(parser.nextText().trim());
								break;
							case LastModifiedDevice:
								wordbooks.setLastModifiedDevice(parser.nextText());
								break;
							case ReviewNum:
								// Integer.parseInt throws NumberFormatException on non-numeric
								// text; only XmlPullParserException and IOException are caught
								// here.
								wordbooks.setReviewNum(Integer.parseInt(parser.nextText()));
								break;
							case TodayLearntNum:
								wordbooks.setNewWordNum(Integer.parseInt(parser.nextText()));
								break;
							case NewWordNum:
								HashMap<String, DailyStat> stat = readWordProgress(parser);
								wordbooks.setDailyStats(stat);
								break;
							case Words:
								List<WordItem> words = readWords(parser);
								wordbooks.setWords(words);
								break;
						}

						break;
					case XmlPullParser.END_TAG:

						break;
				}
				eventType = parser.next(); //又重新执行while循环
			}
			io.close();

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return wordbooks;
	}

	/**
	 * Consumes events up to the closing Words tag, adding one item per Word element; returns null
	 * if the parser fails.
	 */
	public List<WordItem> readWords(XmlPullParser parser)
	{
		List<WordItem> words = new ArrayList<WordItem>();
		WordItem word = null;
		boolean finished = false;
		while (!finished)
		{
			try
			{
				int eventType = parser.next();
				String tagName = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						switch (WordBook.WordBookColumn.parse(tagName))
						{
							case Word:
								word = readWord(parser);
								words.add(word);
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						switch (WordBook.WordBookColumn.parse(tagName))
						{
							case Words:
								finished = true;
								break;
						}
						break;
				}

			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return words;
	}
	
	//reads the new word plan of every notebook
	public HashMap<String, DailyStat> readWordProgress(XmlPullParser parser)
	{
		// Each child start tag is one notebook's stat, keyed by its tag name such as "GUID_" plus
		// the GUID, and readProgress consumes it through its closing tag.
		HashMap<String, DailyStat> dailyStat = new HashMap<String, DailyStat>();
		
		DailyStat progress = null;
		boolean finished = false;
		while (!finished)
		{
			try
			{
				int eventType = parser.next();
				String tagName = parser.getName();
				switch (eventType)
				{
					
					case XmlPullParser.START_TAG:
						//说明其为此单词表的进度
						//名为GUID_xxx
						//其他进度TAG均已处理
						progress = readProgress(parser);
						dailyStat.put(tagName, progress);
						break;
					case XmlPullParser.END_TAG:
						switch (WordBook.WordBookColumn.parse(tagName))
						{
							case NewWordNum:
								finished = true;
								break;
						}
						break;
				}

			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return dailyStat;
	}
	
	//reads the new word plan of one notebook
	public DailyStat readProgress(XmlPullParser parser)
	{
		// Ends at the first end tag that is not LearntNewWordNum or EverydayWordNum, normally the
		// notebook's own closing tag, because nextText already leaves the parser on each child's
		// end tag.
		DailyStat progress = new DailyStat();
		boolean finished = false;
		while (!finished)
		{
			try
			{
				int eventType = parser.next();
				String tagName = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						switch (DailyStat.DailyStatColumn.parse(tagName))
						{
							case LearntNewWordNum:
								progress.setLearntNewWordNum(Integer.parseInt(parser.nextText().trim()));
								break;
							case EverydayWordNum:
								progress.setEverydayWordNum(Integer.parseInt(parser.nextText().trim()));
								break;
							case LastTime:
								progress.setLastTime(parser.nextText());
								break;
						}
						
						break;
					case XmlPullParser.END_TAG:
						switch (DailyStat.DailyStatColumn.parse(tagName))
						{
							case LearntNewWordNum:
							case EverydayWordNum:
								break;
							default:
								finished = true;
								break;
						}
						break;
				}

			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return progress;
	}

	/**
	 * Fields are filled through the setters paired with each tag, mirroring saveToFile;
	 * LastAttempt text goes into both setPhoneticUK and setLastAttemptText.
	 */
	public WordItem readWord(XmlPullParser parser)
	{
		WordItem word = new WordItem();

		boolean finished = false;
		while (!finished)
		{
			try
			{
				int eventType = parser.next();
				String tagName = parser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:

							switch (WordItem.WordItemColumn.parse(tagName))
							{
								case HeadWord:
									word.setHeadWord(parser.nextText());
									break;
								case QuickDefinition:
									word.setPhoneticUS(parser.nextText());
									break;
								case PhoneticUS:
									word.setQuickDefinition(parser.nextText());
									break;
								case PhoneticUK:
									word.setWordListGuids(parser.nextText());
									break;
								case LastAttempt:
									String day = parser.nextText();
									word.setPhoneticUK(day);
									word.setLastAttemptText(day);
									break;
								case IsDeletedFlag:
									word.setDeleted(Boolean.parseBoolean(parser.nextText().trim()));
									break;
								case Learnedness:
									word.setLearnedness(Double.parseDouble(parser.nextText().trim()));
									break;
									case RateOfIncrease:
									word.setRateOfIncrease(Double.parseDouble(parser.nextText().trim()));
									break;
								case NextRateOfIncrease:
									word.setNextRateOfIncrease(Double.parseDouble(parser.nextText().trim()));
									break;
								case PreviousBucket:
									word.setPreviousBucket(Integer.parseInt(parser.nextText().trim()));
									break;
								case WordListGUIDs:
									word.setWord(parser.nextText());
									break;
							}
						

						break;
					// Reading stops at the closing Word tag; a parse error returns null, and
					// readWords adds that null as an item.
					case XmlPullParser.END_TAG:
						switch (WordItem.WordItemColumn.parse(tagName))
						{
							case Word:
								finished = true;
								break;
						}

						break;
				}

			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return word;
	}

	//escapes text written as the content of an element
	private static String escapeXml(String text)
	{
		if (text == null)
			return null;
		// Replacing & first keeps the entities added after it from being escaped twice; for
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Rewrites the whole file from the in-memory list and leaves dirty unchanged; an empty or null
	 * list writes nothing, so the existing file stays as it is.
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveToFile(WordBook flashCardList)
	{
		if (flashCardList==null || flashCardList.isEmpty())
			return;

		String WORDBOOK_DIR = context.getDir(FLASHCARD_DIR, Context.MODE_PRIVATE)
			.getAbsolutePath();
		String filePath = WORDBOOK_DIR + File.separator + FLASHCARD_FILE_NAME;

		File f = new File(filePath);
		// The creation time is stamped on the manager's own list, which is the argument passed by
		// open.
		if (!f.exists())
		{
			//首次保存时记录创建时间
			SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date();
			this.flashCardList.setCreateTime(formatter.format(curDate));
		}

		// The whole document is built in memory first; FileWriter truncates the file, so a failed
		// write can leave it incomplete.
		StringBuilder builder = new StringBuilder();
		try {

				BufferedWriter output = new BufferedWriter(new FileWriter(f));
				builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
				builder.append("<FlashCardWords>\n");
				builder.append("<CreateTime>" + flashCardList.getCreateTime() + "</CreateTime>\n");
				builder.append("<LastModifiedTime>" + flashCardList.getLastModifiedTime() + "</LastModifiedTime>\n");
				builder.append("<ReviewNum>" + flashCardList.getReviewNum() + "</ReviewNum>\n");
				builder.append("<TodayLearntNum>" + flashCardList.getNewWordNum() + "</TodayLearntNum>\n");
				builder.append("<NewWordNum>\n");
				// One element per notebook stat, named after its map key; the key text is written
				// unescaped.
				if(this.flashCardList.getDailyStats() != null && this.flashCardList.getDailyStats().size()>0)
				{
					for(Map.Entry<String, DailyStat> entry:this.flashCardList.getDailyStats().entrySet())
					{
						DailyStat progress = entry.getValue();
						builder.append("<" + entry.getKey() + ">\n");
						builder.append("<EverydayWordNum>" + progress.getEverydayWordNum() + "</EverydayWordNum>\n");
						builder.append("<LearntNewWordNum>" + progress.getLearntNewWordNum() + "</LearntNewWordNum>\n");
						builder.append("<LastTime>" + progress.getLastTime() + "</LastTime>\n");
						builder.append("</" + entry.getKey() + ">\n");
					}
				}
				builder.append("</NewWordNum>\n");
				builder.append("<Words>\n");
				// Only the free-text fields are escaped; the numbers, booleans and date text are
				// written as they are.
				for (WordItem word : flashCardList.getWords())
				{
					builder.append("<Word>\n");
					builder.append("<HeadWord>" + escapeXml(word.getHeadWord()) + "</HeadWord>\n");
					builder.append("<QuickDefinition>" + escapeXml(word.getPhoneticUS()) + "</QuickDefinition>\n");
					builder.append("<PhoneticUS>" + escapeXml(word.getQuickDefinition()) + "</PhoneticUS>\n");
					builder.append("<PhoneticUK>" + escapeXml(word.getWordListGuids()) + "</PhoneticUK>\n");
					builder.append("<LastAttempt>" + word.getPhoneticUK() + "</LastAttempt>\n");
					builder.append("<Learnedness>" + word.getLearnedness()+ "</Learnedness>\n");
					builder.append("<RateOfIncrease>" + word.getRateOfIncrease() + "</RateOfIncrease>\n");
					builder.append("<NextRateOfIncrease>" + word.getNextRateOfIncrease() + "</NextRateOfIncrease>\n");
					builder.append("<PreviousBucket>" + word.getPreviousBucket()+ "</PreviousBucket>\n");
					builder.append("<IsDeletedFlag>" + word.isDeleted() + "</IsDeletedFlag>\n");
					builder.append("<WordListGUIDs>" + escapeXml(word.getWord()) + "</WordListGUIDs>\n");
					builder.append("</Word>\n");
				}
				builder.append("</Words>\n");
				builder.append("</FlashCardWords>");
				output.write(builder.toString());
				output.flush();
				output.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	}

	public int getDueCount()
	{
		return reviewCount-reviewedCount;
	}

	//stores the daily new word plan after a new word was learnt
	public void saveProgress(WordItem flashcard)
	{
		// The card must have come from one of the next-word methods, since its state is unboxed
		// and a card missing from wordStates cannot be compared.
		if (wordStates.get(flashcard)!=2) // not NewWord
			return;
		
		// Stores this session's learnt count together with the current daily limit under the
		// notebook's key.
		flashCardList.putDailyStat("GUID_"+notebook.getGUID(), new DailyStat(learntNewWordCount,dailyLimit));

	}

	/**
	 * Returns the first entry in HashMap iteration order, which is not the notebook's order; the
	 * word stays here until recordAnswer removes it.
	 */
	public WordUnit getFirstPendingWord()
	{
		if (pendingWords == null || pendingWords.size() == 0)
			return null;

		for (Map.Entry<String, WordUnit> entry : pendingWords.entrySet())
		{
			WordUnit unit = entry.getValue();
			return unit;
		}
		return null;
	}

	/**
	 * Walks to position idx in iteration order; an idx of 0 or less, or one past the end, gives
	 * the first entry. For example, idx 2 of 5 steps 2, 1, 0 and returns the third entry.
	 */
	public WordUnit getPendingWordAt(int idx)
	{
		if (pendingWords == null || pendingWords.size() == 0)
			return null;
		WordUnit unit = null;
		for (Map.Entry<String, WordUnit> entry : pendingWords.entrySet())
		{
			if (!((idx>0) & (idx<pendingWords.size())))
			{
				return entry.getValue();
			}
			idx--;
		}
		return unit;
	}

	/**
	 * Builds a new card with zero learnedness, a rate of increase of 0.1 and the open notebook's
	 * GUID, stamped with the current time.
	 */
	public WordItem toFlashCardWord(WordUnit wordUnit)
	{
		if (wordUnit == null)
			return null;

		PhoneticUnit us = new PhoneticUnit();
		PhoneticUnit uk = new PhoneticUnit();
		// When several phonetics share a type the last one wins; a missing type stays as an empty
		// PhoneticUnit.
		if (wordUnit.getPhoneticList() != null)
			for (PhoneticUnit pu : wordUnit.getPhoneticList())
			{
				if (pu.getPhoneticType().equalsIgnoreCase("US"))
					us = pu;

				if (pu.getPhoneticType().equalsIgnoreCase("UK"))
					uk = pu;
			}

		WordItem word = new WordItem();
		word.setHeadWord(wordUnit.getHeadWord());
		word.setLearnedness(0.0D);
		word.setRateOfIncrease(0.1);
		word.setWord(notebook.getGUID());
		word.setNextRateOfIncrease(0.0D);
		word.setDeleted(false);
		word.setQuickDefinition(us.getV());
		word.setWordListGuids(uk.getV());

		//get the top 5 definitions
		String definition = wordUnit.getQuickDefinition();
		// Definitions of up to 10 characters, or with up to 5 ';'-separated parts, are kept whole;
		// for example, "a;b;c;d;e;f;g" becomes "a;b;c;d;e".
		if (definition.length() <= 10)
			word.setPhoneticUS(definition);
		else
		{
			String[] sep = definition.split(";");
			if (sep.length <= 5)
				word.setPhoneticUS(definition);
			else
				word.setPhoneticUS((new StringBuilder()).append(sep[0]).append(";").append(sep[1]).append(";")
					.append(sep[2]).append(";").append(sep[3]).append(";").append(sep[4])
					.toString());

		}
		//added date of today
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();

		word.setPhoneticUK(df.format(currentDate));
		word.setLastAttempt(currentDate.getTime());
		return word;
	}

	/**
	 * Keeps wordList in compareSchedule order; a card whose headword is already present, from any
	 * notebook, is not added.
	 */
	public void insertSorted(List<WordItem> wordList, WordItem word)
	{
		if (word == null || wordList == null)
			return;

		for (WordItem loaded : wordList)
		{
			if (word.getHeadWord().equals(loaded.getHeadWord()))
				return; //already on the list?
		}

		// Shortcuts for an empty list, a card earlier than the head, and a card at or after the
		// tail avoid the search; equal schedules go after existing cards.
		if (wordList.size() == 0 || word.compareSchedule(wordList.get(0)) < 0)
		{
			wordList.add(0, word);
			return;
		}

		if (word.compareSchedule(wordList.get(wordList.size() - 1)) >= 0)
		{
			wordList.add(word);
			return;
		}

		// Binary search narrows the range, then the final comparison decides whether the card goes
		// before or after the position it landed on.
		int left = 0;
		int right = wordList.size();
		int pos;

		while (left < right)
		{
			pos = (left + right) / 2;
			if (word.compareSchedule(wordList.get(pos)) < 0)
				right = pos - 1;
			else
				left = pos + 1;
		}

		pos = (left + right) / 2;
		if (word.compareSchedule(wordList.get(pos)) < 0)
			wordList.add(pos, word);
		else
			wordList.add(pos + 1, word);
	}

	/**
	 * Removes at most one entry whose headword is the given string; with sameNotebookOnly the
	 * entry must also match the open notebook's GUID.
	 */
	private void removeFromList(List<WordItem> wordList, String headword, boolean sameNotebookOnly)
	{
		if (wordList == null)
			return;
		
		String notebookid = notebook.getGUID();
		for (int i = 0; i < wordList.size(); i++)
		{
			WordItem it = wordList.get(i);
			if (headword != it.getHeadWord())
				continue;
			
			if (!sameNotebookOnly)
			{
				wordList.remove(i);
				return;
			}
			if (it.matchesText(notebookid))
			{
				wordList.remove(i);
				return;
			}
		}
	}

	//modifies the lists that based on this user answer
	public void recordAnswer(WordItem word)
	{
		if (word == null)
			return;
		
		// The card must be one handed out by a next-word method, since its state is unboxed from
		// wordStates.
		int state = wordStates.get(word);
		if (isEditable())
		{
			// we learnt the word, insert to dueWords if not already there
			if (dueWords==null)
				dueWords = new ArrayList<WordItem>(50);
			// Removing the card before inserting it again re-places it by its current schedule,
			// because insertSorted skips headwords already present.
			removeFromList(dueWords, word.getHeadWord(),false); //remove it from wherever it is
			insertSorted(dueWords, word);//put it back wherever it belongs

			//the new word has been learnt, it's no longer pending
			if (state == 2)
			pendingWords.remove(word.getHeadWord());
		}

		// A new word raises both the session count and the stored per-notebook count; a review
		// raises reviewedCount and takes the card's old entry out of the shared list.
		if (state == 2)
		{

			learntNewWordCount++;
			int count = reviewCountStore.getInt(notebook.getGUID());
			reviewCountStore.putInt(notebook.getGUID(), count+1);
		}
		else
		{
			//a reviewed word is moved to its new place
			reviewedCount++;
			removeFromList(flashCardList.words, word.getHeadWord(),true);
		}

		// The shared list is kept in schedule order, which findDueWord relies on when it stops at
		// the first card that is not due.
		insertSorted(flashCardList.words, word);
		flashCardList.setLastModifiedTime(word.getPhoneticUK());
		dirty = true;
	}

	/**
	 * New words come first until learntNewWordCount reaches newWordCount, and the same pending
	 * word returns until it is answered. After that only the head of dueWords is offered, and only
	 * if it is due.
	 */
	public WordItem nextReviewWord()
	{
		//首先看有无NewWord，如果有，则创建一个新词，并返回
		if(pendingWords!=null && pendingWords.size()>0 && learntNewWordCount<newWordCount)
		{
			//学新词不用管是否到期
			WordItem pending = toFlashCardWord(getFirstPendingWord());
			wordStates.put(pending, 2);
			return pending;
		}else{
			long now = new Date().getTime();
			new Date().getTime();
			WordItem ret = null;
			if (dueWords.size()>0)
			{
				ret = dueWords.get(0); //looks at the top one
				if (!ret.isDueBy(now))
					ret = null;
				else
					wordStates.put(ret, 1); //meaning we examine a past due word
			}
			return ret;
		}
	}
	//返回当前每日复习的单词表（不包括多余的单词）
	public WordItem nextDailyWord()
	{
		// Caps the plan at the pending words still available; for example, newWordCount 10 with 4
		// pending gives 4.
		int planCount = newWordCount>pendingWords.size()?pendingWords.size():newWordCount;
		if(pendingWords!=null && pendingWords.size()>0 && reviewIndex< planCount)
		{
			//学新词不用管是否到期
			WordItem pending = toFlashCardWord(getPendingWordAt(reviewIndex));
			reviewIndex++;
			wordStates.put(pending, 2);
			return pending;
		}else{
			long now = new Date().getTime();
			WordItem ret = null;
			if (dueWords.size()>0)
			{
				ret = dueWords.get(0); //looks at the top one
				if (!ret.isDueBy(now))
					ret = null;
				else
					wordStates.put(ret, 1); //meaning we examine a past due word
			}
			return ret;
		}
	}
	//查复习计划内到期的单词
	public WordItem findDueWord()
	{
		// Scans the shared list in schedule order and stops at the first card not yet due,
		// returning the first due card of this notebook.
		long now = new Date().getTime();
		
		
		for (WordItem word : flashCardList.getWords())
		{
			if (!word.isDueBy(now)) // too early to test
				break;
			else
			{
				if (word.matchesText(notebook.getGUID()) )
					return word;
			}
		}
		
		return null;
	}

	/**
	 * Editable notebooks delegate to nextReviewWord; read-only ones hand out unplanned notebook
	 * words up to newWordCount, then due cards.
	 */
	@SuppressLint("SimpleDateFormat")
	public WordItem nextNewWord()
	{
		if (isEditable())
			return nextReviewWord();
		
		if (learntNewWordCount<newWordCount && wordIndex < notebook.Words.size())
		{
			WordUnit wu = null;
			// Skips words that already have a card; if the end is reached and the last word also
			// has one, null is returned.
			do{
				wu = notebook.Words.get(wordIndex++);
			}while(flashCardList.containsWord(wu.getHeadWord())&&wordIndex < notebook.Words.size());
			if(!flashCardList.containsWord(wu.getHeadWord())){
				WordItem word = toFlashCardWord(wu);
				wordStates.put(word, 2);
				return word;
			}else{
				//达到表尾，返回空
				return null;
			}
		}else
		{
			WordItem word = findDueWord();
			if(word!=null){
				wordStates.put(word, 1);
			}
			return word;
		}
	}
	/**
	 * Like nextNewWord, but the read-only new-word cap uses sequenceIndex, which reset clears, so
	 * each session gets its own count.
	 */
	@SuppressLint("SimpleDateFormat")
	public WordItem nextWordInSession()
	{
		if (isEditable())
			return nextDailyWord();
		
		//for readonly
		if (sequenceIndex<newWordCount && wordIndex < notebook.Words.size() )
		{
			WordUnit wu = null;
			do{
				wu = notebook.Words.get(wordIndex++);
			}while(flashCardList.containsWord(wu.getHeadWord())&&wordIndex < notebook.Words.size());
			// Counts an attempt even when it ends at the list's end with null.
			sequenceIndex++;
			if(!flashCardList.containsWord(wu.getHeadWord())){
				WordItem word = toFlashCardWord(wu);
				wordStates.put(word, 2);
				return word;
			}else{
				//达到表尾，返回空
				return null;
			}
		}
		else
		{
			WordItem word = findDueWord();
			if(word!=null){
				wordStates.put(word, 1);
				return word;
			}
			
			return null;
		}
	}
	
	
	/**
	 * For example, 4 due and 6 new with 3 done gives 30; done at or above the total gives 100.
	 */
	public int getProgressPercent(){
		int total = reviewCount+newWordCount;
		int true_progress = reviewedCount+learntNewWordCount;
		
		if(true_progress>=total)
			return 100;
		
		if(total<=0)
			return 0;
		
		return (int) (true_progress*1.0/total*100);
	}

	public String getProgressText(){
		int total = reviewCount+newWordCount;
		int true_progress = reviewedCount+learntNewWordCount;
		
		// Once finished, both sides show the done count, for example 12/12 even if 10 were
		// planned.
		if(true_progress>=total){
			return true_progress+"/"+true_progress;
		}else if(total<=0){
			return null;
		}else{
			return true_progress+"/"+total;
		}
	}
	
	/**
	 * Shows the new words learnt this session against the planned count.
	 */
	public String getNewWordText(){
		return "本次新词："+learntNewWordCount+"/"+newWordCount;
	}
	
	
	/**
	 * Recounts the cards due now and restores the session reviewCount, so the denominator is the
	 * reviews done plus the reviews still due; for example, 3 done and 5 due gives 3/8.
	 */
	public String getReviewText(){
		int sessionReviewCount = reviewCount;
		countDueWords();
		int dueNow = reviewCount;
		reviewCount = sessionReviewCount;
		return "需要复习："+reviewedCount+"/"+(dueNow+reviewedCount);
	}
	
	/**
	 * Same recount as getReviewText, but the denominator is only the cards due now.
	 */
	public String getDueText(){
		int sessionReviewCount = reviewCount;
		countDueWords();
		int dueNow = reviewCount;
		reviewCount = sessionReviewCount;
		return "需要复习："+reviewedCount+"/"+dueNow;
	}
	
	/**
	 * Uses WordItem's own ordering, which insertSorted does not use.
	 */
	public void sortWords()
	{
		Collections.sort(flashCardList.getWords());
	}


	public WordBook getFlashCardList()
	{
		return flashCardList;
	}


	public void setFlashCardList(WordBook flashCardList)
	{
		this.flashCardList = flashCardList;
	}


	public NotebookUnit getNotebook()
	{
		return notebook;
	}


	public void setNotebook(NotebookUnit notebook)
	{
		this.notebook = notebook;
	}

	/**
	 * Never negative, even after updateNewWordLimit or setLearntNewWordCount change the totals.
	 */
	public int getRemainingNewWords()
	{
		if(newWordCount-learntNewWordCount < 0)
			return 0;
		return newWordCount-learntNewWordCount;
	}

	/**
	 * Recomputes the remaining new words under the current limit, then adds those already learnt,
	 * because the next-word methods compare learntNewWordCount against newWordCount.
	 */
	public void updateNewWordLimit()
	{
		if(isEditable())
		{
			if(pendingWords == null)
				newWordCount = 0;
			else
				newWordCount = pendingWords.size();
			
		}
		else
		{
			int planCount = reviewCountStore.getInt(notebook.getGUID());
			newWordCount = notebook.Words.size() - planCount;
		}
		
		newWordCount = newWordCount>dailyLimit?dailyLimit:newWordCount;
		// For example, 7 pending, a limit of 5 and 3 learnt give 5 + 3 = 8, leaving 5 more to
		// learn.
		newWordCount+=learntNewWordCount;
	}

	/**
	 * Values below 1 are ignored. newWordCount is not changed here; updateNewWordLimit applies the
	 * new limit.
	 */
	public void setDailyLimit(int dailyLimit)
	{
		if (dailyLimit<1)
			return;
		this.dailyLimit = dailyLimit;
		// Recorded under the notebook's "GUID_" key and marked dirty, so open saves it on the next
		// notebook switch.
		flashCardList.recordLearnt(dailyLimit, "GUID_"+notebook.getGUID());
		dirty = true;
	}

	
	public int getDailyLimit()
	{
		return dailyLimit;
	}

	
	public int getLearntNewWordCount()
	{
		return learntNewWordCount;
	}

	
	public void setLearntNewWordCount(int newWordCount)
	{
		this.learntNewWordCount = newWordCount;
	}

}
