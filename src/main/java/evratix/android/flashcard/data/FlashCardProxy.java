/*
 * Runs a flash-card study session for one notebook. It loads the recite history from an XML file
 * in the app's private "flashcard" directory, counts the words due for review and the new words to
 * learn (capped by a per-notebook target), hands out the next card and writes each result back
 * into the history. One shared instance sits in a static field. getInstance(notebook, ct) replaces
 * it when the notebook GUID changes, first sorting and saving the old history if isDirty. Editable
 * notebooks keep a map of unlearnt words and a sorted record list, while read-only notebooks scan
 * their words by index and read learnt totals from FlashCardStatus.
 */
package evratix.android.flashcard.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import valnevia.android.wordlist.obj.NotebookUnit;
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
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlashCardProxy {

	/**
	 * Shared instance handed out by both getInstance methods; it stays null until
	 * getInstance(notebook, ct) has run once.
	 */
	private static FlashCardProxy fcProxyInstance = null;

	/**
	 * Used for editable notebooks only. It maps headword to word for each non-deleted notebook
	 * word with no history record yet, so a repeated headword keeps only the last word put.
	 * Learning a word removes its entry.
	 */
	private HashMap<String, WordUnit> newWordsOfMyList = null;
	/**
	 * The current notebook's records from the history, kept in compareTo order by insertRecord.
	 * getNextWordForMyList only ever looks at index 0.
	 */
	private List<FlashCardRecord> recordsOfMyList = null;
	/**
	 * Due-review count from the last recount; getLeftReviewNum subtracts wordsReviewed from it.
	 */
	private int wordsToReview = 0;
	private int wordsReviewed = 0;
	/**
	 * Set by getNextWord and getNextWordForMyList. It tells updateRecordList and
	 * refreshAfterClickBtnKnowOrNot whether the card just answered was a review or a new word.
	 */
	private boolean isReviewing = false;

	/**
	 * Scan position into notebookUnit.Words for read-only notebooks. It persists across
	 * getNextWord calls and is reset only by initNumbersForBuitinList.
	 */
	private int newWordSearchIndex = 0;
	/**
	 * Per-notebook cap on new words, 10 unless the history holds a NewWordNum entry keyed "GUID_"
	 * plus the notebook GUID.
	 */
	private int targetNewWordsNumber = 10;
	private int wordsToLearn = 0;
	private int wordsLearnt = 0;

	/**
	 * History for every notebook together; each record is matched to a notebook through
	 * isInWordList.
	 */
	private FlashCardRecordList wordReciteHistory = null;
	/**
	 * Raised whenever the history changes. getInstance saves the history on a notebook switch only
	 * while this is true.
	 */
	public boolean isDirty = false;
	private NotebookUnit notebookUnit = null;
	private static final String FlashCardDir = "flashcard";
	private static final String FlashCardFileName = "flashcard.xml";
	/**
	 * Assigned only by the two-argument constructor.
	 */
	private FlashCardStatus fcStatus = null;
	public Context context = null;

	/**
	 * Takes an already built history and does no file loading or counting, so every counter keeps
	 * its default.
	 */
	public FlashCardProxy(FlashCardRecordList wordReciteHistory, NotebookUnit nb, Context ct) {
		this.wordReciteHistory = wordReciteHistory;
		notebookUnit = nb;
		context = ct;
	}

	public FlashCardProxy(NotebookUnit nb, Context ct) {
		this.context = ct;
		this.notebookUnit = nb;
		fcStatus = FlashCardStatus.getInstance(ct);

		// The parse returns null when the file does not exist; a missing or empty history is
		// replaced by a fresh list.
		wordReciteHistory = parseFlashCardRecordListFromXML();
		if (wordReciteHistory == null || wordReciteHistory.isNullOrEmpty()) {
			wordReciteHistory = new FlashCardRecordList();
		}
		HashMap<String, FlashCardWordListNum> wordListNumMap = wordReciteHistory.getNewWordNumGUIDMap();
		if (wordListNumMap != null) {
			// Uses the same "GUID_" key format that refreshAfterClickBtnKnowOrNot and
			// setTargetNewWordNum write under.
			FlashCardWordListNum wordlistNumbers = wordListNumMap.get("GUID_" + this.notebookUnit.getGUID());
			if (wordlistNumbers != null) {
				targetNewWordsNumber = wordlistNumbers.getTargetNewWordsNumber();
			}
		}

		// Must run after targetNewWordsNumber is read, because both init paths cap wordsToLearn
		// with it.
		if (isUserWordList()) {
			initDataForMylist();
		}
		else {
			initNumbersForBuitinList();
		}
		wordsReviewed = 0;
	}

	/**
	 * A notebook counts as the user's own when it is not read-only.
	 */
	public boolean isUserWordList() {
		return !notebookUnit.isIsReadOnly();
	}

	/**
	 * 重新计算各种数据
	 */
	public void RecalculateNumbers() {
		// Unlike initNumbersForBuitinList, the read-only branch takes the learnt total from
		// fcStatus instead of recounting it, and it leaves newWordSearchIndex where it was.
		// Example: 500 words, 495 learnt and a target of 10 give min(5, 10) = 5 words to learn.
		if (isUserWordList()) {
			initDataForMylist();
		}
		else {
			int totalWordsLearnt = fcStatus.getTotalLearntNumber(notebookUnit.getGUID());
			if (notebookUnit.Words.size() > 0 && notebookUnit.Words.size() > totalWordsLearnt) {
				wordsToLearn = Math.min(notebookUnit.Words.size() - totalWordsLearnt, targetNewWordsNumber);
			}
			else {
				wordsToLearn = 0;
			}

			wordsToReview = 0;
			long currentTime = new Date().getTime();
			for (FlashCardRecord item : wordReciteHistory.flashCardWordList) {
				if (item.isInWordList(notebookUnit.getGUID()) && item.isReviewWordNow(currentTime)) {
					wordsToReview++;
				}
			}
		}

		// Session counters restart, so progress starts again from zero after every recount.
		wordsReviewed = 0;
		wordsLearnt = 0;
	}

	/**
	 * 计算要复习的单词量
	 */
	private void recalculateWordsToReview() {
		// Counts the history records tagged with this notebook that are due at this moment;
		// getWordsToReviewProgress calls it before building its text.
		long currentTime = new Date().getTime();
		wordsToReview = 0;
		for (FlashCardRecord item : wordReciteHistory.flashCardWordList) {
			if (item.isInWordList(notebookUnit.getGUID()) && item.isReviewWordNow(currentTime)) {
				wordsToReview++;
			}
		}
	}

	/**
	 * Returns null if no notebook has been opened yet.
	 */
	public static FlashCardProxy getInstance() {
		return fcProxyInstance;
	}

	public static FlashCardProxy getInstance(NotebookUnit notebook, Context ct) {
		// Keeps the instance when the GUID matches; otherwise a new proxy is built, which reloads
		// the history from the file.
		if (fcProxyInstance == null || !fcProxyInstance.getNotebookUnit().getGUID().equals(notebook.getGUID())) {
			// The old history is written only when it is non-empty and dirty, and it is sorted
			// first so the file holds records in compareTo order.
			if (fcProxyInstance != null && fcProxyInstance.wordReciteHistory != null && !fcProxyInstance.wordReciteHistory.isNullOrEmpty() && fcProxyInstance.isDirty) {
				fcProxyInstance.sort();
				fcProxyInstance.saveFlashCardWordList(fcProxyInstance.wordReciteHistory);
			}
			fcProxyInstance = new FlashCardProxy(notebook, ct);
		}
		else {
			// Same GUID, so the new notebook object (possibly with changed words) is swapped in
			// and the numbers are recounted instead of reloading the file.
			fcProxyInstance.notebookUnit = notebook;
			fcProxyInstance.RecalculateNumbers();
		}

		return fcProxyInstance;
	}

	public int getTotalLeanrtNumber() {
		// Editable notebooks count their own sorted records; read-only ones ask fcStatus.
		return isUserWordList() ? recordsOfMyList.size() : fcStatus.getTotalLearntNumber(notebookUnit.getGUID());
	}

	/**
	 * Both branches cap the result at the target. Example: 25 unlearnt words with a target of 10
	 * give 10. For a read-only notebook, 300 words and 310 learnt give -10, which is clamped to 0.
	 */
	public int getAvailableNewWordsNumber() {
		int totalNumber;
		if (isUserWordList()) {
			totalNumber = newWordsOfMyList.size();
			if (totalNumber > targetNewWordsNumber)
				totalNumber = targetNewWordsNumber;
		}
		else {
			totalNumber = notebookUnit.Words.size() - fcStatus.getTotalLearntNumber(notebookUnit.getGUID());
			if (totalNumber > 0) {
				if (totalNumber > targetNewWordsNumber)
					totalNumber = targetNewWordsNumber;
			}
			else {
				totalNumber = 0;
			}
		}

		return totalNumber;
	}

	/**
	 * 初始化用户词表数据
	 */
	public void initDataForMylist() {
		// Rebuilt from scratch on each call, so words added to or deleted from the notebook are
		// picked up.
		newWordsOfMyList = new HashMap<>(100);
		wordsToReview = 0;
		wordsToLearn = 0;

		if (notebookUnit != null && notebookUnit.Words != null && notebookUnit.getWordCount() > 0) {
			for (WordUnit wu : notebookUnit.getWords()) {
				// Deleted words never enter the map, so their records are purged by the loop
				// below.
				if (wu.isDeletedFlag())
					continue;
				newWordsOfMyList.put(wu.getHeadWord(), wu);
			}
		}

		recordsOfMyList = new ArrayList<>(100);
		if (wordReciteHistory != null && !wordReciteHistory.isNullOrEmpty()) {
			List<FlashCardRecord> list = wordReciteHistory.flashCardWordList;
			// The explicit iterator allows removal while looping. A record tagged with this
			// notebook whose headword is no longer a live word is dropped from the shared history,
			// and the history is marked dirty.
			for (Iterator<FlashCardRecord> iter = list.iterator(); iter.hasNext();) {
				FlashCardRecord item = iter.next();
				String guid = notebookUnit.getGUID();
				if (item.isInWordList(guid)) {
					String headword = item.getHeadWord();
					if (newWordsOfMyList.containsKey(headword)) {
						insertRecord(recordsOfMyList, item);
					}
					else {
						iter.remove();
						isDirty = true;
					}
				}
			}

			long nowTime = new Date().getTime();
			// Removing every recorded headword leaves only never-studied words in the map; the
			// same pass counts the records due now.
			for (int i = 0; i < recordsOfMyList.size(); i++) {
				FlashCardRecord record = recordsOfMyList.get(i);
				newWordsOfMyList.remove(record.getHeadWord());
				if (record.isReviewWordNow(nowTime)) {
					wordsToReview++;
				}
			}

			// Example: 12 never-studied words with a target of 10 give 10 to learn.
			wordsToLearn = newWordsOfMyList.size();
			wordsToLearn = (wordsToLearn > targetNewWordsNumber) ? targetNewWordsNumber : wordsToLearn;
		}
		else {
			// With no history, every non-deleted word is new and nothing is due.
			wordReciteHistory = new FlashCardRecordList();
			wordsToLearn = newWordsOfMyList.size();
			wordsToLearn = (wordsToLearn > targetNewWordsNumber) ? targetNewWordsNumber : wordsToLearn;
		}
	}

	/**
	 * 初始化内置词表需要的数据
	 */
	public void initNumbersForBuitinList() {
		wordsLearnt = 0;
		// notebookUnit为空或其中的词为空，不初始化
		if (notebookUnit == null || notebookUnit.Words == null || notebookUnit.Words.size() <= 0)
			return;

		if (wordReciteHistory == null) {
			wordReciteHistory = new FlashCardRecordList();
		}

		// The new-word scan restarts at the notebook's first word.
		newWordSearchIndex = 0;

		wordsToReview = 0;
		long current = new Date().getTime();
		int totalWordsLearnt = 0;
		// Each history record tagged with this notebook counts as learnt, and the due ones also
		// count for review. The total then overwrites whatever fcStatus held.
		for (FlashCardRecord itemCardRecord : wordReciteHistory.getFlashCardWordList()) {
			if (notebookUnit != null && itemCardRecord.isInWordList(notebookUnit.getGUID())) {
				totalWordsLearnt++;
				if (itemCardRecord.isReviewWordNow(current)) {
					wordsToReview++;
				}
			}
		}

		fcStatus.setTotalLearntNumber(notebookUnit.getGUID(), totalWordsLearnt);

		// Example: 40 words, 35 learnt and a target of 10 give 5 to learn; with 40 or more learnt
		// the count is 0.
		if (notebookUnit != null && notebookUnit.Words != null && notebookUnit.Words.size() > totalWordsLearnt) {
			int totalNumber = notebookUnit.Words.size() - totalWordsLearnt;
			if (totalNumber >= targetNewWordsNumber)
				totalNumber = targetNewWordsNumber;
			wordsToLearn = totalNumber;
		}
		else {
			wordsToLearn = 0;
		}
	}

	/**
	 * Returns null only when the file is missing. After an XML or IO error it prints the trace and
	 * returns whatever was set before the failure. The NewWordNum and Words sections are consumed
	 * by helper parsers that read through their closing tag, so this loop carries on after them.
	 */
	public FlashCardRecordList parseFlashCardRecordListFromXML() {
		File flashcardDir = context.getDir(FlashCardDir, Context.MODE_PRIVATE);
		String flashCardPath = flashcardDir.getAbsolutePath() + File.separator + FlashCardFileName;
		File flashCard = new File(flashCardPath);
		if (!flashCard.exists())
			return null;
		FlashCardRecordList flashCardRecordList = new FlashCardRecordList();

		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream inputStream = new FileInputStream(flashCardPath);
			parser.setInput(inputStream, "UTF-8");

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						FlashCardRecordList.FlashCardKey currentKey = FlashCardRecordList.FlashCardKey.getKey(name);
						switch (currentKey) {
							case IsDefault:
								// nextText reads the element's text and leaves the parser on its
								// end tag.
								flashCardRecordList.setIsDefault(Boolean.parseBoolean(parser.nextText()));
								break;
							case DeletedFlag:
								flashCardRecordList.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
								break;
							case GUID:
								flashCardRecordList.setGUID(parser.nextText().trim());
								break;
							case DisplayName:
								flashCardRecordList.setDisplayName(parser.nextText());
								break;
							case CreateTime:
								flashCardRecordList.setCreateTime(parser.nextText().trim());
								break;
							case LastModifiedTime:
								flashCardRecordList.setLastModifiedTime(parser.nextText().trim());
								break;
							case LastModifiedDevice:
								flashCardRecordList.setLastModifiedDevice(parser.nextText());
								break;
							case ReviewNum:
								// A non-numeric value throws NumberFormatException, which is not
								// among the caught exceptions and so propagates out of this
								// method.
								flashCardRecordList.setReviewNum(Integer.parseInt(parser.nextText()));
								break;
							case TodayLearntNum:
								flashCardRecordList.setTodayLearntNum(Integer.parseInt(parser.nextText()));
								break;
							case NewWordNum:
								// The helper returns after reading the closing NewWordNum tag, or
								// returns null if reading failed.
								flashCardRecordList.setNewWordNumGUIDMap(parseNewWordNumGUIDMapFromXML(parser));
								break;
							case Words:
								flashCardRecordList.setFlashCardWordList(parseFlashCardWordListFromXML(parser));
								break;
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = parser.next();
			}
			inputStream.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return flashCardRecordList;
	}

	/**
	 * Collects one record per Word element until the closing Words tag. On any XML or IO error the
	 * records read so far are discarded and null is returned.
	 */
	public List<FlashCardRecord> parseFlashCardWordListFromXML(XmlPullParser xmlParser) {
		List<FlashCardRecord> list = new ArrayList<FlashCardRecord>();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						FlashCardRecordList.FlashCardKey currentKey = FlashCardRecordList.FlashCardKey.getKey(name);
						switch (currentKey) {
							case Word:
								// parseFlashCardRecordFromXML reads through the closing Word tag,
								// so nested end tags never reach this loop.
								list.add(parseFlashCardRecordFromXML(xmlParser));
								break;
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						FlashCardRecordList.FlashCardKey endkey = FlashCardRecordList.FlashCardKey.getKey(name);
						switch (endkey) {
							case Words:
								done = true;
								break;
							default:
								break;
						}
						break;
				}
			} catch (XmlPullParserException e) {
				list = null;
				e.printStackTrace();
				break;
			} catch (IOException e) {
				list = null;
				e.printStackTrace();
				break;
			}
		}

		return list;
	}

	/**
	 * 读取每一个词表的掌握信息，包括新词量，目标新词量，上次学习时间
	 */
	public HashMap<String, FlashCardWordListNum> parseNewWordNumGUIDMapFromXML(XmlPullParser xmlParser) {
		// Each child element's own name becomes the map key, for example "GUID_" plus a notebook
		// GUID as saveFlashCardWordList writes it. Each value comes from parsing that child's
		// contents.
		HashMap<String, FlashCardWordListNum> map = new HashMap<String, FlashCardWordListNum>();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						map.put(name, parseFlashCardWordListNumFromXML(xmlParser));
						break;
					case XmlPullParser.END_TAG:
						FlashCardRecordList.FlashCardKey endkey = FlashCardRecordList.FlashCardKey.getKey(name);
						switch (endkey) {
							case NewWordNum:
								done = true;
								break;
							default:
								break;
						}
						break;
				}
			} catch (XmlPullParserException e) {
				map = null;
				e.printStackTrace();
				break;
			} catch (IOException e) {
				map = null;
				e.printStackTrace();
				break;
			}
		}

		return map;
	}

	/**
	 * Reads the fields of one per-notebook element. Fields are read with nextText, which consumes
	 * their end tags, so the first end tag this loop sees is the wrapper's, and any end tag other
	 * than the two listed ones stops it. Returns null on an XML or IO error.
	 */
	public FlashCardWordListNum parseFlashCardWordListNumFromXML(XmlPullParser xmlParser) {
		FlashCardWordListNum flashCardWordListNum = new FlashCardWordListNum();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						FlashCardWordListNum.FlashCardWordListNumKey currentKey = FlashCardWordListNum.FlashCardWordListNumKey.getKey(name);
						switch (currentKey) {
							case LearntNewWordNum:
								flashCardWordListNum.setLearntNewWordNum(Integer.parseInt(xmlParser.nextText().trim()));
								break;
							case EverydayWordNum:
								flashCardWordListNum.setEverydayWordNum(Integer.parseInt(xmlParser.nextText().trim()));
								break;
							case LastTime:
								flashCardWordListNum.setLastTime(xmlParser.nextText());
								break;
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						FlashCardWordListNum.FlashCardWordListNumKey endkey = FlashCardWordListNum.FlashCardWordListNumKey.getKey(name);
						switch (endkey) {
							case LearntNewWordNum:
							case EverydayWordNum:
								break;
							default:
								done = true;
								break;
						}
						break;
				}
			} catch (XmlPullParserException e) {
				flashCardWordListNum = null;
				e.printStackTrace();
				break;
			} catch (IOException e) {
				flashCardWordListNum = null;
				e.printStackTrace();
				break;
			}
		}
		return flashCardWordListNum;
	}

	/**
	 * Fills one record until the closing Word tag, skipping unknown tags. Returns null on an XML
	 * or IO error.
	 */
	public FlashCardRecord parseFlashCardRecordFromXML(XmlPullParser xmlParser) {
		FlashCardRecord flashCardRecord = new FlashCardRecord();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						FlashCardRecord.FlashCardRecordKey currentKey = FlashCardRecord.FlashCardRecordKey.getKey(name);
						switch (currentKey) {
							case HeadWord:
								flashCardRecord.setHeadWord(xmlParser.nextText());
								break;
							case QuickDefinition:
								flashCardRecord.setQuickDefinition(xmlParser.nextText());
								break;
							case Phonetic:
								flashCardRecord.setPhonetic(xmlParser.nextText());
								break;
							case LastAttempt:
								// The same text is stored both as the display string and through
								// setLastAttemptTime.
								String lastAttempt = xmlParser.nextText();
								flashCardRecord.setLastAttempt(lastAttempt);
								flashCardRecord.setLastAttemptTime(lastAttempt);
								break;
							case Learnedness:
								flashCardRecord.setLearnedness(Double.parseDouble(xmlParser.nextText().trim()));
								break;
							case RateOfIncrease:
								flashCardRecord.setRateOfIncrease(Double.parseDouble(xmlParser.nextText().trim()));
								break;
							case NextRateOfIncrease:
								flashCardRecord.setNextRateOfIncrease(Double.parseDouble(xmlParser.nextText().trim()));
								break;
							case PreviousBucket:
								flashCardRecord.setPreviousBucket(Integer.parseInt(xmlParser.nextText().trim()));
								break;
							case IsDeletedFlag:
								flashCardRecord.setDeletedFlag(Boolean.parseBoolean(xmlParser.nextText().trim()));
								break;
							case WordListGUIDs:
								flashCardRecord.setWordListGUIDs(xmlParser.nextText());
								break;
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						FlashCardRecord.FlashCardRecordKey endkey = FlashCardRecord.FlashCardRecordKey.getKey(name);
						switch (endkey) {
							case Word:
								done = true;
								break;
							default:
								break;
						}
						break;
				}
			} catch (XmlPullParserException e) {
				flashCardRecord = null;
				e.printStackTrace();
				break;
			} catch (IOException e) {
				flashCardRecord = null;
				e.printStackTrace();
				break;
			}
		}
		return flashCardRecord;
	}

	@SuppressLint("SimpleDateFormat")
	public void saveFlashCardWordList(FlashCardRecordList flashCardRecordList) {
		// A null or empty list is not written at all, so an existing file keeps its old contents.
		if (flashCardRecordList == null || flashCardRecordList.isNullOrEmpty()) {
			return;
		}
		File flashcardDir = context.getDir(FlashCardDir, Context.MODE_PRIVATE);
		String flashCardPath = flashcardDir.getAbsolutePath() + File.separator + FlashCardFileName;
		File flashCard = new File(flashCardPath);
		// Only the first save stamps a CreateTime, and it stamps wordReciteHistory rather than the
		// argument; getInstance passes wordReciteHistory itself, so both are the same object
		// there.
		if (!flashCard.exists()) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			wordReciteHistory.setCreateTime(dateFormat.format(date));
		}
		StringBuilder strBuilder = new StringBuilder();
		BufferedWriter writer;
		try {
			// FileWriter truncates the file. The whole document is built in memory and written
			// with a single write.
			writer = new BufferedWriter(new FileWriter(flashCard));
			strBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			strBuilder.append("<FlashCardWords>\n");
			strBuilder.append("<CreateTime>" + flashCardRecordList.getCreateTime() + "</CreateTime>\n");
			strBuilder.append("<LastModifiedTime>" + flashCardRecordList.getLastModifiedTime() + "</LastModifiedTime>\n");
			strBuilder.append("<ReviewNum>" + flashCardRecordList.getReviewNum() + "</ReviewNum>\n");
			strBuilder.append("<TodayLearntNum>" + flashCardRecordList.getTodayLearntNum() + "</TodayLearntNum>\n");
			strBuilder.append("<NewWordNum>\n");

			// The NewWordNum section comes from wordReciteHistory, not from the argument. Each key
			// becomes an element name, which parseNewWordNumGUIDMapFromXML reads back as the map
			// key.
			if (wordReciteHistory.getNewWordNumGUIDMap() != null && wordReciteHistory.getNewWordNumGUIDMap().size() > 0) {
				Set<Map.Entry<String, FlashCardWordListNum>> itemSet = wordReciteHistory.getNewWordNumGUIDMap().entrySet();
				for (@SuppressWarnings("rawtypes")
				Iterator iterator = itemSet.iterator(); iterator.hasNext();) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iterator.next();
					FlashCardWordListNum flashCardWordListNum = (FlashCardWordListNum) entry.getValue();
					strBuilder.append("<" + entry.getKey() + ">\n");
					// The target is written under the EverydayWordNum tag.
					strBuilder.append("<EverydayWordNum>" + flashCardWordListNum.getTargetNewWordsNumber() + "</EverydayWordNum>\n");
					strBuilder.append("<LearntNewWordNum>" + flashCardWordListNum.getLearntNewWordNum() + "</LearntNewWordNum>\n");
					strBuilder.append("<LastTime>" + flashCardWordListNum.getLastTime() + "</LastTime>\n");
					strBuilder.append("</" + entry.getKey() + ">\n");
				}
			}

			strBuilder.append("</NewWordNum>\n");

			strBuilder.append("<Words>\n");
			for (FlashCardRecord item : flashCardRecordList.getFlashCardWordList()) {
				strBuilder.append("<Word>\n");
				// 词条文本需转义，避免其中的 & < > 破坏 XML
				strBuilder.append("<HeadWord>" + TextUtils.htmlEncode(String.valueOf(item.getHeadWord())) + "</HeadWord>\n");
				// String.valueOf turns a null field into the text "null", which is then saved and
				// read back as that literal text.
				strBuilder.append("<QuickDefinition>" + TextUtils.htmlEncode(String.valueOf(item.getQuickDefinition())) + "</QuickDefinition>\n");
				strBuilder.append("<Phonetic>" + TextUtils.htmlEncode(String.valueOf(item.getPhonetic())) + "</Phonetic>\n");
				// The fields from here on are written without escaping.
				strBuilder.append("<LastAttempt>" + item.getLastAttempt() + "</LastAttempt>\n");
				strBuilder.append("<Learnedness>" + item.getLearnedness() + "</Learnedness>\n");
				strBuilder.append("<RateOfIncrease>" + item.getRateOfIncrease() + "</RateOfIncrease>\n");
				strBuilder.append("<NextRateOfIncrease>" + item.getNextRateOfIncrease() + "</NextRateOfIncrease>\n");
				strBuilder.append("<PreviousBucket>" + item.getPreviousBucket() + "</PreviousBucket>\n");
				strBuilder.append("<IsDeletedFlag>" + item.isDeletedFlag() + "</IsDeletedFlag>\n");
				strBuilder.append("<WordListGUIDs>" + item.getWordListGUIDs() + "</WordListGUIDs>\n");
				strBuilder.append("</Word>\n");
			}
			strBuilder.append("</Words>\n");
			strBuilder.append("</FlashCardWords>");
			writer.write(strBuilder.toString());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reviews left in this session.
	 */
	public int getLeftReviewNum() {
		return wordsToReview - wordsReviewed;
	}

	/**
	 * 点击了认识或不认识按钮之后更新数据
	 */
	public void refreshAfterClickBtnKnowOrNot() {
		// Only after a new word: the session's learnt count and the target are stored under the
		// notebook's "GUID_" key, replacing any earlier entry.
		if (!isReviewing) {
			wordReciteHistory.putNewWordNumGUIDMap("GUID_" + notebookUnit.getGUID(), new FlashCardWordListNum(this.wordsLearnt, this.targetNewWordsNumber));
		}
	}

	/**
	 * Loops over the whole map and keeps the last value visited, so the word returned follows
	 * HashMap iteration order, not notebook order. Returns null when no words are left.
	 */
	public WordUnit getNextNewword() {
		WordUnit unit = null;
		if (newWordsOfMyList == null || newWordsOfMyList.size() == 0) {
			return unit;
		}

		for (Map.Entry<String, WordUnit> entry : newWordsOfMyList.entrySet()) {
			unit = entry.getValue();
		}

		return unit;
	}

	/**
	 * A fresh record starts with learnedness 0, rate 0.1 and next rate 0, is tagged with the
	 * current notebook GUID and is stamped with the current time.
	 */
	public FlashCardRecord createNewRecord(WordUnit wordUnit) {
		if (wordUnit == null) {
			return null;
		}

		FlashCardRecord newFlashCardWord = new FlashCardRecord();
		newFlashCardWord.setHeadWord(wordUnit.getHeadWord());
		newFlashCardWord.setPhonetic(wordUnit.getPhonetic());
		newFlashCardWord.setLearnedness(0.0);
		newFlashCardWord.setRateOfIncrease(0.1);
		newFlashCardWord.setWordListGUIDs(this.notebookUnit.getGUID());
		newFlashCardWord.setNextRateOfIncrease(0.0);
		newFlashCardWord.setDeletedFlag(false);

		String quickDefition = wordUnit.getQuickDefinition();
		// Definitions of 10 characters or fewer are kept whole; longer ones with more than five
		// ';' parts keep only the first five. Example: "a;b;c;d;e;f;g" (13 characters, 7 parts)
		// becomes "a;b;c;d;e".
		if (quickDefition.length() <= 10) {
			newFlashCardWord.setQuickDefinition(quickDefition);
		}
		else {
			String[] definitions = quickDefition.split(";");
			if (definitions.length <= 5) {
				newFlashCardWord.setQuickDefinition(quickDefition);
			}
			else {
				newFlashCardWord.setQuickDefinition(definitions[0] + ";" + definitions[1] + ";" + definitions[2] + ";" + definitions[3] + ";" + definitions[4]);
			}
		}

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// Last attempt is stored both as formatted text and as epoch milliseconds.
		newFlashCardWord.setLastAttempt(dateFormat.format(date));
		newFlashCardWord.setLastAttemptTime(date.getTime());

		return newFlashCardWord;
	}

	/**
	 * 将记录按顺序插入列表相应的位置，使用二分法
	 */
	public void insertRecord(List<FlashCardRecord> list, FlashCardRecord newRecord) {
		// An empty list, or a record ordered before the first one, goes to the front; one not
		// before the last goes to the end. Otherwise a binary search narrows min and max and the
		// record goes in at pos or pos+1. Trace with [1,3,5,7] and 4: pos 2 (5) sets max 1, pos 0
		// (1) sets min 1, the loop ends, and pos 1 (3) is not greater, so 4 goes in at index 2,
		// giving [1,3,4,5,7].
		if (newRecord != null && list != null) {
			if (list.size() != 0 && newRecord.compareTo(list.get(0)) >= 0) {
				if (newRecord.compareTo(list.get(list.size() - 1)) >= 0) {
					list.add(newRecord);
				}
				else {
					int min = 0;
					int max = list.size();
					while (min < max) {
						int pos = (min + max) / 2;
						FlashCardRecord item = list.get(pos);
						if (newRecord.compareTo(item) < 0) {
							max = pos - 1;
						}
						else {
							min = pos + 1;
						}
					}

					int pos = (min + max) / 2;
					if (newRecord.compareTo(list.get(pos)) < 0) {
						list.add(pos, newRecord);
					}
					else {
						list.add(pos + 1, newRecord);
					}
				}
			}
			else {
				list.add(0, newRecord);
			}
		}
	}

	/**
	 * Removes at most the first matching record. Headwords are compared with ==, so a record
	 * matches only if it holds the identical String object. With isGuidRestricted the match must
	 * also be tagged with the current notebook.
	 */
	private void removeRecord(List<FlashCardRecord> list, String headword, boolean isGuidRestricted) {
		if (list != null) {
			String guid = notebookUnit.getGUID();
			for (int i = 0; i < list.size(); i++) {
				FlashCardRecord item = list.get(i);
				if (headword == item.getHeadWord()) {
					if (!isGuidRestricted) {
						list.remove(i);
						break;
					}
					else {
						if (item.isInWordList(guid)) {
							list.remove(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 完成一个单词的记忆之后调用，更新相应的数据，包括单词记忆记录列表，已学单词量等
	 */
	public void updateRecordList(FlashCardRecord record) {
		// For editable notebooks the record replaces any older copy in recordsOfMyList at its
		// sorted position, and a new word leaves the unlearnt map.
		if (isUserWordList()) {
			if (recordsOfMyList == null) {
				recordsOfMyList = new ArrayList<>(50);
			}
			removeRecord(recordsOfMyList, record.getHeadWord(), false);
			insertRecord(recordsOfMyList, record);
			if (!isReviewing) {
				this.newWordsOfMyList.remove(record.getHeadWord());
			}
		}

		// A new word raises the session count and the fcStatus total by one. A review raises
		// wordsReviewed and first removes the old history entry, so the record appears once after
		// reinsertion.
		if (!isReviewing) {
			wordsLearnt++;
			int totalLearntWords = fcStatus.getTotalLearntNumber(notebookUnit.getGUID());
			fcStatus.setTotalLearntNumber(notebookUnit.getGUID(), totalLearntWords + 1);
			Log.i("refreshAfterClickBtnKnowOrNot:" + totalLearntWords, "");
		}
		else {
			wordsReviewed++;
			removeRecord(wordReciteHistory.flashCardWordList, record.getHeadWord(), true);
		}
		insertRecord(wordReciteHistory.flashCardWordList, record);

		// The record's last attempt text becomes the history's modification time, and isDirty
		// makes the next notebook switch save it.
		wordReciteHistory.setLastModifiedTime(record.getLastAttempt());
		isDirty = true;
	}

	/**
	 * New words come first while the session quota lasts. After that only the head of the sorted
	 * record list is checked: it is returned if due, otherwise null, which also covers an empty
	 * list.
	 */
	public FlashCardRecord getNextWordForMyList() {
		FlashCardRecord result = null;
		if (newWordsOfMyList != null && newWordsOfMyList.size() > 0 && wordsLearnt < wordsToLearn) {
			result = createNewRecord(getNextNewword());
			isReviewing = false;
		}
		else {
			long current = new Date().getTime();
			// 只检查列表中的第一条记录
			if (recordsOfMyList.size() > 0) {
				FlashCardRecord item = recordsOfMyList.get(0);
				if (item.isReviewWordNow(current)) {
					this.isReviewing = true;
					return item;
				}
			}
		}

		return result;
	}

	public FlashCardRecord getNextReviewRecord() {
		long current = new Date().getTime();
		// Walks the history in its stored order. The first due record of this notebook is
		// returned, due records of other notebooks are skipped, and the walk stops with null at
		// the first record that is not due, so later records are never checked.
		for (FlashCardRecord item : wordReciteHistory.getFlashCardWordList()) {
			if (item.isReviewWordNow(current)) {
				if (item.isInWordList(notebookUnit.getGUID())) {
					return item;
				}
			}
			else {
				return null;
			}
		}

		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public FlashCardRecord getNextWord() {
		if (isUserWordList()) {
			return getNextWordForMyList();
		}
		else {
			FlashCardRecord result = null;
			// newWordSearchIndex is kept across calls, so each call resumes where the last one
			// stopped. Words already in the history are skipped, and null means the scan reached
			// the end without a new word. initNumbersForBuitinList resets the index to 0.
			if (wordsLearnt < wordsToLearn && newWordSearchIndex < notebookUnit.Words.size()) {
				WordUnit word;
				do {
					word = notebookUnit.Words.get(newWordSearchIndex++);
				}
				while (wordReciteHistory.hasThisWord(word.getHeadWord()) && newWordSearchIndex < notebookUnit.Words.size());

				// The scan can stop at the last word with that word still in the history; null is
				// then returned and isReviewing is left unchanged.
				if (wordReciteHistory.hasThisWord(word.getHeadWord())) {
					return null;
				}

				result = createNewRecord(word);
				isReviewing = false;
			}
			else {
				// The quota is met or the scan is exhausted, so the session switches to reviewing.
				isReviewing = true;
				result = getNextReviewRecord();
			}
			return result;
		}
	}

	/**
	 * 新任务准备，为新单词学习做准备
	 */
	public void prepareNewTask(int newWordNumber) {
		// wordsToReview is zeroed, so progress counts only new words until the next recount.
		wordsLearnt = 0;
		wordsReviewed = 0;
		wordsToReview = 0;
		wordsToLearn = newWordNumber;
	}

	/**
	 * Example: 5 due reviews and 10 new words, 3 of them done, give 3 / 15 * 100 = 20. Once the
	 * done count reaches the total, including 0 of 0, the result is 100.
	 */
	public int getProgress() {
		int all = wordsToReview + wordsToLearn;
		int leanrt = wordsReviewed + wordsLearnt;
		if (leanrt >= all)
			return 100;
		else if (all <= 0)
			return 0;

		return (int) ((double) leanrt * 1.0 / (double) all * 100.0);
	}

	/**
	 * Example: "3/15"; once everything is done it shows the done count twice, such as "15/15".
	 */
	public String getProgressStr() {
		int all = wordsToReview + wordsToLearn;
		int leanrt = wordsReviewed + wordsLearnt;
		if (leanrt >= all)
			return (leanrt + "/" + leanrt);
		else if (all <= 0)
			return null;

		return (leanrt + "/" + all);
	}

	public String getNewWordLearningProgress() {
		return "本次新词：" + wordsLearnt + "/" + wordsToLearn;
	}

	public String getWordsToReviewProgress() {
		// Recounts the due words first; the total shown is remaining plus reviewed. Example: 4
		// still due after 3 reviewed shows 3/7.
		recalculateWordsToReview();
		return "需要复习：" + wordsReviewed + "/" + (wordsToReview + wordsReviewed);
	}

	public void sort() {
		// Uses FlashCardRecord.compareTo. Collections.sort keeps equal records in their existing
		// order.
		Collections.sort(wordReciteHistory.getFlashCardWordList());
	}

	public FlashCardRecordList getWordReciteHistory() {
		return wordReciteHistory;
	}

	public void setWordReciteHistory(FlashCardRecordList wordReciteHistory) {
		this.wordReciteHistory = wordReciteHistory;
	}

	public NotebookUnit getNotebookUnit() {
		return notebookUnit;
	}

	public void setNotebookUnit(NotebookUnit notebookUnit) {
		this.notebookUnit = notebookUnit;
	}

	public int getLeftNewWordNum() {
		// Clamped at 0 for when more words were learnt than planned.
		int result = this.wordsToLearn - this.wordsLearnt;
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * Remaining new words capped by the target, plus the words already learnt this session, so
	 * wordsToLearn covers the whole session. Example: 100 words, 95 learnt in fcStatus, a target
	 * of 10 and 3 learnt now give 5 + 3 = 8.
	 */
	public void RecalNewWordNum() {
		if (isUserWordList()) {
			if (newWordsOfMyList == null) {
				wordsToLearn = 0;
			}
			else {
				wordsToLearn = newWordsOfMyList.size();
			}
		}
		else {
			int totalWordsLearnt = fcStatus.getTotalLearntNumber(notebookUnit.getGUID());
			wordsToLearn = notebookUnit.Words.size() - totalWordsLearnt;
		}

		wordsToLearn = (wordsToLearn > targetNewWordsNumber) ? targetNewWordsNumber : wordsToLearn;
		wordsToLearn += wordsLearnt;
	}

	/**
	 * Updates the field and the history's entry for this notebook, and marks the history dirty so
	 * it is saved on the next switch.
	 */
	public void setTargetNewWordNum(int targetNumber) {
		this.targetNewWordsNumber = targetNumber;
		wordReciteHistory.resetEverydayNumber(targetNumber, "GUID_" + this.notebookUnit.getGUID());
		this.isDirty = true;
	}

	public int getTargetNewWordsNumber() {
		return this.targetNewWordsNumber;
	}

	public int getLearntNewWordNum() {
		return this.wordsLearnt;
	}

	/**
	 * Lets a caller set the session's learnt count directly, which changes both the progress
	 * figures and getLeftNewWordNum.
	 */
	public void setLearntNewWordNum(int learntNumber) {
		this.wordsLearnt = learntNumber;
	}
}
