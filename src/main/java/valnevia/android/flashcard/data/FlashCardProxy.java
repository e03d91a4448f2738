/*
 * Tracks flash-card study for one word list (a NotebookUnit) and saves its progress records to an
 * XML file in the app's private "flashcard" directory. getInstance keeps one static proxy and
 * reuses it while the same list GUID is asked for. Switching to another list first saves the old
 * proxy's dirty records, then builds a new proxy. That constructor parses the XML, restores the
 * list's daily new-word target and counts the words to learn and review. Writable (user) lists
 * keep unlearnt words in a map and learnt records in a sorted list, while read-only built-in lists
 * treat the first newWordStartIndex words as already learnt. Callers take a card from getNextWord
 * and must hand the updated record back to updateRecordList, which uses the isReviewing flag set
 * by getNextWord to adjust counters and re-insert the record in sorted order.
 */
package valnevia.android.flashcard.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import evratix.android.flashcard.data.FlashCardRecord;
import evratix.android.flashcard.data.FlashCardRecordList;
import evratix.android.flashcard.data.FlashCardStatus;
import evratix.android.flashcard.data.FlashCardWordListNum;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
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

public class FlashCardProxy {
	private final static String FlashCardDir = "flashcard";
	private final static String FlashCardFileName = "flashcard.xml";
	/**
	 * Shared across getInstance calls; while the caller keeps asking for the same GUID the records
	 * stay in memory and the XML is not parsed again.
	 */
	private static FlashCardProxy fcProxyInstance; // 考虑到Wordlist间切换时会很快
													// 用static存起来，减少对记录的解析
	/**
	 * 用户生词本中尚未学习的单词,<HeadWord,WordUnit><br>
	 * 随着recordsOfMyList的增加而减少
	 */
	private HashMap<String, WordUnit> newWordsOfMyList = null;
	/**
	 * 用户生词本的所有单词记录
	 */
	private List<FlashCardRecord> recordsOfMyList = null;
	/**
	 * 需要复习的单词数
	 */
	private int wordsToReview = 0;
	/**
	 * 已经复习过的单词数
	 */
	private int wordsReviewed = 0;
	/**
	 * 是否正在复习 True-> 在复习FlashCard false->在做新词
	 */
	private boolean isReviewing = false;

	/**
	 * 自带词典的新词开始的下标（用户列表不使用）
	 */
	private int newWordStartIndex = 0;
	/**
	 * 每天的新词目标
	 */
	public int targetNewWordsNumber = 10;
	/**
	 * 新词计划学习的单词个数
	 */
	private int wordsToLearn = 0;
	/***
	 * 已经学习了的新词个数
	 */
	private int wordsLearnt = 0;

	/**
	 * flashcard数据记录
	 */
	private FlashCardRecordList flashCardRecordList = null;

	/**
	 * 是否存在修改,需要保存
	 */
	public boolean isDirty = false;

	/**
	 * 当前单词列表数据
	 */
	private NotebookUnit notebookUnit = null;
	/**
	 * 上下文
	 */
	public Context context = null;

	/**
	 * 初始化proxy
	 * 
	 * @param fcrl
	 * @param nu
	 * @param c
	 */
	public FlashCardProxy(FlashCardRecordList fcrl, NotebookUnit nu, Context c) {
		// Stores the three references only; counters stay zero and newWordsOfMyList stays null
		// until initDataForMylist or initNumbersForBuitinList runs.
		flashCardRecordList = fcrl;
		notebookUnit = nu;
		context = c;
	}

	/**
	 * Loads records, falls back to an empty FlashCardRecordList when the file is absent or empty,
	 * reads this list's daily target, then fills counters by list type. Delegating to this(...)
	 * first sets context, which parseFlashCardRecordListFromXML needs for getDir.
	 */
	public FlashCardProxy(NotebookUnit nu, Context c) {
		this(null, nu, c);
		flashCardRecordList = parseFlashCardRecordListFromXML();
		if (flashCardRecordList == null || flashCardRecordList.isNullOrEmpty()) {
			flashCardRecordList = new FlashCardRecordList();
		}
		// 初始化每天的单词目标
		HashMap<String, FlashCardWordListNum> map = flashCardRecordList
				.getNewWordNumGUIDMap();
		if (map != null) {
			// Map keys carry a "GUID_" prefix, the same form used by refreshAfterClickBtnKnowOrNot
			// and setTargetNewWordNum; without an entry the default target of 10 stays.
			FlashCardWordListNum fcwln = map.get("GUID_"
					+ this.notebookUnit.getGUID());
			if (fcwln != null) {
				targetNewWordsNumber = fcwln.getTargetNewWordsNumber();
			}
		}

		if (isUserWordList()) {
			// 是用户单词列表,就需要把所有Userword读入
			initDataForMylist();
		} else {
			// 内置词典,需要计算newWordStartIndex等数目
			initNumbersForBuitinList();
		}
		wordsReviewed = 0;
	}

	/**
	 * 是否是一个用户词典
	 * 
	 * @return
	 */
	public boolean isUserWordList() {
		// Any list not flagged read-only counts as a user list, so it takes the map-based path
		// everywhere below.
		return notebookUnit.isIsReadOnly() ? false : true;
	}

	/**
	 * Runs when getInstance gets the same GUID again. A user list is rebuilt in full. A built-in
	 * list keeps its current newWordStartIndex and only recomputes wordsToLearn and wordsToReview.
	 * Both paths restart the session counters.
	 */
	void RecalculateNumbers() {
		if (isUserWordList()) {
			// 是用户单词列表,就需要把所有Userword读入
			initDataForMylist();
		} else {
			// Example: 30 words, newWordStartIndex 25, target 10 gives min(5, 10) = 5; an empty
			// list gives 0.
			if (notebookUnit.Words.size() > 0
					&& notebookUnit.Words.size() >= newWordStartIndex) {
				wordsToLearn = Math.min(notebookUnit.Words.size()
						- newWordStartIndex, targetNewWordsNumber);
			} else {
				wordsToLearn = 0;
			}
			wordsToReview = 0;
			// 总体复习单词个数
			long currentTime = new Date().getTime();
			// Counts records tagged with this list that are due at currentTime; the learnt count
			// is not rebuilt here, unlike initNumbersForBuitinList.
			for (FlashCardRecord item : flashCardRecordList.flashCardWordList) {
				if (item.isInWordList(notebookUnit.getGUID())
						&& item.isReviewWordNow(currentTime)) {
					wordsToReview++;
				}
			}
		}

		wordsReviewed = 0;
		wordsLearnt = 0;
	}

	/**
	 * 通过給出的NotebookUnit返回对应的Proxy实例<br>
	 * 1.如果 GUID相同,就以新给出的nu为准，返回当前实例<br>
	 * 2.不同就返回一个新的实例,需要把原来的数据写入到文件中<br>
	 * 
	 * @param nu
	 * @param c
	 * @return
	 */
	public static FlashCardProxy getInstance(NotebookUnit nu, Context c) {
		if (fcProxyInstance != null
				&& fcProxyInstance.getNotebookUnit().getGUID()
						.equals(nu.getGUID())) {
			// 1.如果 GUID相同,就以新给出的nu为准，返回当前实例
			
			//需要修改NotebookUnit的对象时非常关键
			fcProxyInstance.notebookUnit = nu;
			fcProxyInstance.RecalculateNumbers();//重新计算下总数
		} else {
			// 2.不同就返回一个新的实例,需要把原来的数据写入到文件中
			if (fcProxyInstance != null
					&& fcProxyInstance.flashCardRecordList != null
					&& !fcProxyInstance.flashCardRecordList.isNullOrEmpty()
					&& fcProxyInstance.isDirty) {
				// Sorting before writing keeps the file in compareTo order, so the next load
				// starts with an ordered master list.
				fcProxyInstance.sort();
				fcProxyInstance
						.saveFlashCardWordList(fcProxyInstance.flashCardRecordList);
			}
			// Saving only happens for a dirty, non-empty list; otherwise the old proxy is dropped
			// as is and the new one reads the file again.
			fcProxyInstance = new FlashCardProxy(nu, c);
		}
		return fcProxyInstance;
	}

	/**
	 * 返回学习过个个数
	 * 
	 * @return
	 */
	public int getTotalLeanrtNumber() {
		// For user lists this is the number of records kept for the notebook; for built-in lists
		// the learnt words are exactly the first newWordStartIndex entries of Words.
		return this.isUserWordList() ? recordsOfMyList.size()
				: newWordStartIndex;
	}

	/**
	 * 得到今天的新单词个数
	 * 
	 * @return
	 */
	public int getAvailableNewWordsNumber() {
		// Capped at the daily target; for example 3 unlearnt words with a target of 10 gives 3.
		// The user branch needs newWordsOfMyList, which initDataForMylist creates.
		int newWordsNumber = 0;
		if (isUserWordList()) {
			newWordsNumber = newWordsOfMyList.size();
			newWordsNumber = newWordsNumber > targetNewWordsNumber ? targetNewWordsNumber
					: newWordsNumber;
		} else {
			newWordsNumber = notebookUnit.Words.size() - newWordStartIndex;
			if (newWordsNumber > 0) {
				if (newWordsNumber > targetNewWordsNumber)
					newWordsNumber = targetNewWordsNumber;
			} else {
				newWordsNumber = 0;
			}
		}
		return newWordsNumber;
	}

	/**
	 * 初始化用户生词本 //把存在于记录集合中且也存在于生词本集合中的记录放入到recordsOfMyList
	 * // 并计算 wordsToReview 和 wordsToLearn 其中
	 * newWordsOfMyList =
	 * notebookUnit.getWords()-recordsOfMyList <br>
	 * //flashCardRecordList为其中的总记录了<br>
	 * //newWordsOfMyList存活的词是用来寻找新词的
	 */
	public void initDataForMylist() {
		// Rebuilds both user-list collections. Every non-deleted notebook word starts as new.
		// Records of this list whose headword is still in the notebook go into recordsOfMyList,
		// and their headwords then leave the new-word map.
		newWordsOfMyList = new HashMap<String, WordUnit>(100);
		wordsToReview = 0;
		wordsToLearn = 0;
		if (notebookUnit != null && notebookUnit.Words != null
				&& notebookUnit.getWordCount() > 0) {
			// 生词本所有单词进入
			for (WordUnit wu : notebookUnit.getWords()) {
				// Deleted words are kept out of the map, so they are never offered and any record
				// for them is purged in the loop below.
				if (!wu.isDeletedFlag())
					newWordsOfMyList.put(wu.getHeadWord(), wu);
			}
		}
		recordsOfMyList = new ArrayList<FlashCardRecord>(100);
		// With no records every non-deleted word is new, and wordsToReview stays 0.
		if (flashCardRecordList == null || flashCardRecordList.isNullOrEmpty()) {
			flashCardRecordList = new FlashCardRecordList();
			wordsToLearn = newWordsOfMyList.size();
			wordsToLearn = wordsToLearn > targetNewWordsNumber ? targetNewWordsNumber
					: wordsToLearn;
		} else {
			List<FlashCardRecord> list = flashCardRecordList.flashCardWordList;
			Iterator<FlashCardRecord> iter = list.iterator();
			FlashCardRecord item;
			// The iterator is used so stale records can be removed from the master list during the
			// walk; isDirty makes getInstance persist that purge on the next list switch.
			while (iter.hasNext()) {
				item = iter.next();
				String guid = notebookUnit.getGUID();
				if (item.isInWordList(guid)) {
					String headword = item.getHeadWord();
					if (newWordsOfMyList.containsKey(headword)) {
						// insertRecord keeps recordsOfMyList in compareTo order, which
						// getNextWordForMyList relies on by checking only index 0.
						insertRecord(recordsOfMyList, item);
					} else {
						// 数据的纠正,如果已经不存在于生词本中,就需要删除
						iter.remove();
						isDirty = true;
					}
				}
			}
			long nowTime = new Date().getTime();
			for (int i = 0; i < recordsOfMyList.size(); i++) {
				FlashCardRecord record = recordsOfMyList.get(i);
				// Whatever stays in the map afterwards is unlearnt. Example: 12 notebook words and
				// 4 matching records leave 8 new words, so with a target of 10 wordsToLearn
				// becomes 8.
				newWordsOfMyList.remove(record.getHeadWord());// 只剩下新词了
				// 需要复习的单词数
				if (record.isReviewWordNow(nowTime)) {
					wordsToReview++;
				}
			}
			wordsToLearn = newWordsOfMyList.size();
			wordsToLearn = wordsToLearn > targetNewWordsNumber ? targetNewWordsNumber
					: wordsToLearn;
		}// else
	}

	/**
	 * 通过flashCardRecordList内容重新初始化自带词典的<br>
	 * newWordStartIndex,wordsToLearn,wordsToReview<br>
	 */
	public void initNumbersForBuitinList() {
		// Built-in words are learnt in Words order, so the count of records tagged with this list
		// is the index of the next new word. When the list has no words, every counter except
		// wordsLearnt keeps its old value.
		wordsLearnt = 0;

		if (notebookUnit == null || notebookUnit.Words == null
				|| notebookUnit.Words.size() <= 0) {
			// 没有单词时不做处理
		} else {
			if (flashCardRecordList == null) {
				flashCardRecordList = new FlashCardRecordList();
			}
			// 共学习的单词数目
			newWordStartIndex = 0;
			// 总体复习单词个数
			wordsToReview = 0;
			long current = new Date().getTime();
			for (FlashCardRecord itemCardRecord : flashCardRecordList
					.getFlashCardWordList()) {
				if (itemCardRecord.isInWordList(notebookUnit.getGUID())) {
					// Each tagged record counts as one learnt word, and getNextWord takes the next
					// new word from Words at this index.
					newWordStartIndex++;
					if (itemCardRecord.isReviewWordNow(current)) {
						wordsToReview++;
					}
				}
			}
			if (notebookUnit == null || notebookUnit.Words == null
					|| notebookUnit.Words.size() <= newWordStartIndex) {
				wordsToLearn = 0;
			} else {
				wordsToLearn = notebookUnit.Words.size() - newWordStartIndex;
				// Example: 100 words and 95 tagged records give 5; with 80 records the 20
				// remaining are capped to the target of 10.
				wordsToLearn = wordsToLearn >= targetNewWordsNumber ? targetNewWordsNumber
						: wordsToLearn;
			}
		}
	}

	/**
	 * 从xml文件中装载FlashCard对象
	 * 
	 * @return
	 */
	public FlashCardRecordList parseFlashCardRecordListFromXML() {
		// Returns null when the file does not exist; the constructor then substitutes an empty
		// record list.
		File flashcardDir = context.getDir(FlashCardDir, Context.MODE_PRIVATE);
		String flashCardPath = flashcardDir.getAbsolutePath()
				+ File.separator + FlashCardFileName;
		File flashCard = new File(flashCardPath);
		FlashCardRecordList flashCardRecordList = null;
		if (!flashCard.exists()) {
			;
		} else {
			flashCardRecordList = new FlashCardRecordList();
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				InputStream inputStream = new FileInputStream(flashCardPath);
				xmlParser.setInput(inputStream, "UTF-8");

				int event = xmlParser.getEventType();
				// Top-level pull loop: each START_TAG name is mapped through FlashCardKey, and the
				// nested parsers read their whole element, including its closing tag, before
				// control returns here.
				while (event != XmlPullParser.END_DOCUMENT) {
					String name = xmlParser.getName();

					switch (event) {
					case XmlPullParser.START_TAG:

						switch (FlashCardRecordList.FlashCardKey.getKey(name)) {
						case Words: {
							// A null result from the word-list parser, produced on a parse error,
							// is stored as the list as is.
							flashCardRecordList
									.setFlashCardWordList(parseFlashCardWordListFromXML(xmlParser));
							break;
						}
						case GUID: {
							flashCardRecordList.setGUID(xmlParser.nextText()
									.trim());
							break;
						}
						case DisplayName: {
							flashCardRecordList.setDisplayName(xmlParser
									.nextText());
							break;
						}
						case CreateTime: {
							flashCardRecordList.setCreateTime(xmlParser
									.nextText().trim());
							break;
						}
						case LastModifiedTime: {
							flashCardRecordList
									.setLastModifiedTime(xmlParser.nextText()
											.trim());
							break;
						}
						case LastModifiedDevice: {
							flashCardRecordList.setLastModifiedDevice(xmlParser
									.nextText());
							break;
						}
						case IsDefault: {
							flashCardRecordList.setIsDefault(Boolean
									.parseBoolean(xmlParser.nextText()));
							break;
						}
						case ReviewNum: {
							flashCardRecordList.setReviewNum(Integer
									.parseInt(xmlParser.nextText()));
							break;
						}
						case TodayLearntNum: {
							flashCardRecordList.setTodayLearntNum(Integer
									.parseInt(xmlParser.nextText()));
							break;
						}
						case DeletedFlag: {
							flashCardRecordList.setDeletedFlag(Boolean
									.parseBoolean(xmlParser.nextText()));
							break;
						}
						case NewWordNum: {
							// Each child of NewWordNum becomes one map entry, keyed by its element
							// name.
							HashMap<String, FlashCardWordListNum> newWordNumGUIDMap = parseNewWordNumGUIDMapFromXML(xmlParser);
							flashCardRecordList
									.setNewWordNumGUIDMap(newWordNumGUIDMap);
							break;
						}
						}

						break;
					}
					event = xmlParser.next();
				}
				inputStream.close();

			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flashCardRecordList;
	}

	/**
	 * 解析flashcard文件words中的所有单词记录到集合
	 * 
	 * @param xmlParser
	 * @return
	 */
	public List<FlashCardRecord> parseFlashCardWordListFromXML(
			XmlPullParser xmlParser) {
		// Reads events until </Words>, passing each <Word> element to parseFlashCardRecordFromXML;
		// whitespace and other events are skipped. Any pull error makes the whole result null.
		List<FlashCardRecord> flashCardWordList = new ArrayList<FlashCardRecord>();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
				case XmlPullParser.START_TAG:
					switch (FlashCardRecordList.FlashCardKey.getKey(name)) {
					case Word: {
						flashCardWordList.add(parseFlashCardRecordFromXML(xmlParser));
						break;
					}
					}
					break;
				case XmlPullParser.END_TAG:
					switch (FlashCardRecordList.FlashCardKey.getKey(name)) {
					case Words: {
						done = true;
						break;
					}
					}
					break;
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				flashCardWordList = null;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				flashCardWordList = null;
				break;
			}

		}
		return flashCardWordList;
	}

	/**
	 * 从xml文件中装载单词列表每天学习新单词的信息
	 * 
	 * @param xmlParser
	 * @return
	 */
	public HashMap<String, FlashCardWordListNum> parseNewWordNumGUIDMapFromXML(
			XmlPullParser xmlParser) {
		// The element name itself is the key, so the saved "GUID_..." element names become the
		// keys looked up in the constructor; the loop ends at </NewWordNum>, and any error makes
		// the result null.
		HashMap<String, FlashCardWordListNum> newWordNumMap = new HashMap<String, FlashCardWordListNum>();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					newWordNumMap.put(name,
							parseFlashCardWordListNumFromXML(xmlParser));
					break;
				case XmlPullParser.END_TAG:
					switch (FlashCardRecordList.FlashCardKey.getKey(name)) {
					case NewWordNum:
						done = true;
					}
					break;
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				newWordNumMap = null;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				newWordNumMap = null;
				break;
			}
		}
		return newWordNumMap;
	}

	/**
	 * 从xml文件中装载单个单词列表每天学习新单词的信息
	 * 
	 * @param xmlParser
	 */
	public FlashCardWordListNum parseFlashCardWordListNumFromXML(
			XmlPullParser xmlParser) {
		// nextText leaves the parser on each field's end tag and next() steps past it, so the
		// first END_TAG this loop normally sees is the enclosing per-list element, which ends the
		// loop through the default branch.
		FlashCardWordListNum flashCardWordListNum = new FlashCardWordListNum();
		boolean done = false;
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					switch (FlashCardWordListNum.FlashCardWordListNumKey
							.getKey(name)) {
					case EverydayWordNum: {
						flashCardWordListNum.setEverydayWordNum(Integer
								.parseInt(xmlParser.nextText().trim()));
						break;
					}
					case LearntNewWordNum: {
						flashCardWordListNum.setLearntNewWordNum(Integer
								.parseInt(xmlParser.nextText().trim()));
						break;
					}
					case LastTime: {
						flashCardWordListNum.setLastTime(xmlParser.nextText());
						break;
					}
					}
					break;
				case XmlPullParser.END_TAG:
					switch (FlashCardWordListNum.FlashCardWordListNumKey
							.getKey(name)) {
					case EverydayWordNum:
					case LearntNewWordNum:
						break;
					default:
						done = true;
					}
					break;
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				flashCardWordListNum = null;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				flashCardWordListNum = null;
				break;
			}
		}
		return flashCardWordListNum;
	}

	/**
	 * 从xml文件中装载FlashCard记录
	 * 
	 * @param xmlParser
	 * @return
	 */
	public FlashCardRecord parseFlashCardRecordFromXML(XmlPullParser xmlParser) {
		// Fills one record from its child elements until </Word>; a pull error discards the record
		// and returns null.
		FlashCardRecord flashCardRecord = new FlashCardRecord();

		boolean done = false;// 用来表示单词记录是否解析完毕
		while (!done) {
			try {
				int event = xmlParser.next();
				String name = xmlParser.getName();

				switch (event) {
				case XmlPullParser.START_TAG:
					switch (FlashCardRecord.FlashCardRecordKey.getKey(name)) {
					case HeadWord: {
						flashCardRecord.setHeadWord(xmlParser.nextText());
						break;
					}
					case Phonetic: {
						flashCardRecord.setPhonetic(xmlParser.nextText());
						break;
					}
					case QuickDefinition: {
						flashCardRecord.setQuickDefinition(xmlParser.nextText());
						break;
					}
					case LastAttempt: {
						String lastAttempt = xmlParser.nextText();
						flashCardRecord.setLastAttempt(lastAttempt);
						// The same text goes to both setters: the string form is what
						// saveFlashCardWordList writes back, and the time form is set alongside
						// it.
						flashCardRecord.setLastAttemptTime(lastAttempt);
						break;
					}
					case Learnedness: {
						flashCardRecord.setLearnedness(Double
								.parseDouble(xmlParser.nextText().trim()));
						break;
					}
					case RateOfIncrease: {
						flashCardRecord.setRateOfIncrease(Double
								.parseDouble(xmlParser.nextText().trim()));
						break;
					}
					case NextRateOfIncrease: {
						flashCardRecord.setNextRateOfIncrease(Double
								.parseDouble(xmlParser.nextText().trim()));
						break;
					}
					case PreviousBucket: {
						flashCardRecord.setPreviousBucket(Integer
								.parseInt(xmlParser.nextText().trim()));
						break;
					}

					case IsDeletedFlag: {

						flashCardRecord.setDeletedFlag(Boolean
								.parseBoolean(xmlParser.nextText().trim()));

						break;
					}
					case WordListGUIDs: {

						flashCardRecord.setWordListGUIDs(xmlParser.nextText());
						break;
					}
					}
					break;
				case XmlPullParser.END_TAG:
					switch (FlashCardRecord.FlashCardRecordKey.getKey(name)) {
					case Word: {
						done = true;
						break;
					}
					}
					break;
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				flashCardRecord = null;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				flashCardRecord = null;
				break;
			}

		}
		return flashCardRecord;
	}

	/**
	 * 转义写入xml的文本内容, null保持原样
	 * 
	 * @param text
	 * @return
	 */
	private static String escapeXml(String text) {
		// htmlEncode turns markup characters such as < and & into entities, so word text cannot
		// break the hand-built XML below.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * 保存flashCardRecordList中的数据到flashcard.xml<br>
	 * 
	 * @param flashCardRecordList
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveFlashCardWordList(FlashCardRecordList flashCardRecordList) {

		// A null or empty list writes nothing. Otherwise the whole document is built in a
		// StringBuilder and written in one go, replacing any earlier file, in the same layout the
		// parse methods read.
		if (flashCardRecordList == null || flashCardRecordList.isNullOrEmpty())
			return;
		// 创建文件
		File flashcardDir = context.getDir(FlashCardDir, Context.MODE_PRIVATE);
		String flashCardPath = flashcardDir.getAbsolutePath()
				+ File.separator + FlashCardFileName;
		File flashCard = new File(flashCardPath);
		// The first save stamps CreateTime on the field flashCardRecordList rather than on the
		// parameter; getInstance passes the field, so both are the same object there.
		if (!flashCard.exists()) {
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			this.flashCardRecordList.setCreateTime(parser.format(date));
		}
		StringBuilder strBuilder = new StringBuilder();
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					flashCard));
			strBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			strBuilder.append("<FlashCardWords>\n");
			strBuilder.append("<CreateTime>"
					+ flashCardRecordList.getCreateTime() + "</CreateTime>\n");
			strBuilder.append("<LastModifiedTime>"
					+ flashCardRecordList.getLastModifiedTime()
					+ "</LastModifiedTime>\n");

			strBuilder.append("<ReviewNum>"
					+ flashCardRecordList.getReviewNum() + "</ReviewNum>\n");
			strBuilder.append("<TodayLearntNum>"
					+ flashCardRecordList.getTodayLearntNum()
					+ "</TodayLearntNum>\n");
			strBuilder.append("<NewWordNum>\n");
			// Each map entry is written as an element named by its key, which is how
			// parseNewWordNumGUIDMapFromXML recovers the keys.
			if (this.flashCardRecordList.getNewWordNumGUIDMap() != null
					&& this.flashCardRecordList.getNewWordNumGUIDMap().size() > 0) {
				Iterator item = this.flashCardRecordList.getNewWordNumGUIDMap()
						.entrySet().iterator();
				while (item.hasNext()) {
					Map.Entry entry = (Map.Entry) item.next();
					FlashCardWordListNum flashCardWordListNum = (FlashCardWordListNum) entry
							.getValue();

					strBuilder.append("<" + entry.getKey() + ">\n");
					strBuilder.append("<EverydayWordNum>"
							+ flashCardWordListNum.getTargetNewWordsNumber()
							+ "</EverydayWordNum>\n");
					strBuilder.append("<LearntNewWordNum>"
							+ flashCardWordListNum.getLearntNewWordNum()
							+ "</LearntNewWordNum>\n");
					strBuilder.append("<LastTime>"
							+ flashCardWordListNum.getLastTime() + "</LastTime>\n");
					strBuilder.append("</" + entry.getKey() + ">\n");
				}
			}
			strBuilder.append("</NewWordNum>\n");
			strBuilder.append("<Words>\n");
			for (FlashCardRecord item : flashCardRecordList
					.getFlashCardWordList()) {
				strBuilder.append("<Word>\n");
				// Only the three free-text fields go through escapeXml; the other values are
				// numbers, booleans or stored strings appended as they are.
				strBuilder.append("<HeadWord>" + escapeXml(item.getHeadWord())
						+ "</HeadWord>\n");
				strBuilder.append("<QuickDefinition>"
						+ escapeXml(item.getQuickDefinition()) + "</QuickDefinition>\n");
				strBuilder.append("<Phonetic>" + escapeXml(item.getPhonetic())
						+ "</Phonetic>\n");
				strBuilder.append("<LastAttempt>" + item.getLastAttempt()
						+ "</LastAttempt>\n");
				strBuilder.append("<Learnedness>" + item.getLearnedness()
						+ "</Learnedness>\n");
				strBuilder.append("<RateOfIncrease>" + item.getRateOfIncrease()
						+ "</RateOfIncrease>\n");
				strBuilder
						.append("<NextRateOfIncrease>"
								+ item.getNextRateOfIncrease()
								+ "</NextRateOfIncrease>\n");
				strBuilder.append("<PreviousBucket>" + item.getPreviousBucket()
						+ "</PreviousBucket>\n");
				strBuilder.append("<IsDeletedFlag>" + item.isDeletedFlag()
						+ "</IsDeletedFlag>\n");
				strBuilder.append("<WordListGUIDs>" + item.getWordListGUIDs()
						+ "</WordListGUIDs>\n");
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
	 * 剩余复习的单词个数
	 * 
	 * @return
	 */
	public int getLeftReviewNum() {
		// Can be negative if more reviews were counted than planned, for example after
		// prepareNewTask zeroes wordsToReview.
		return wordsToReview - wordsReviewed;
	}

	/**
	 * 点击 Know Not Know 或Skip后更新当前词表的新词数目记录
	 */
	public void refreshAfterClickBtnKnowOrNot() {
		// Only a new-word session writes back progress: the entry for this list is replaced with
		// wordsLearnt and the current target.
		if (!isReviewing) {
			flashCardRecordList.putNewWordNumGUIDMap("GUID_"
					+ notebookUnit.getGUID(), new FlashCardWordListNum(
					wordsLearnt, targetNewWordsNumber));
		}

	}

	/**
	 * 取下一个新单词
	 * 
	 * @return WordUnit
	 */
	public WordUnit getNextNewword() {
		// The last entry in HashMap iteration order is picked, so new words do not follow notebook
		// order, and the same word keeps coming back until updateRecordList removes it from the
		// map.
		WordUnit wu = null;
		if (newWordsOfMyList == null || newWordsOfMyList.size() == 0) {
			return null;
		}

		// 取遍历到的最后一个单词
		for (Map.Entry<String, WordUnit> entry : newWordsOfMyList.entrySet()) {
			wu = entry.getValue();
		}
		return wu;

	}

	/**
	 * 从一个wu对象中新建一个FlashCardRecord对象,并设置必要的值
	 * 
	 * @param wu
	 * @return
	 */
	public FlashCardRecord createNewRecord(WordUnit wu) {
		// A new card starts at learnedness 0.0 with a rate of 0.1, is tagged with the current
		// list's GUID and gets the current time as its last attempt.
		if (wu == null)
			return null;
		FlashCardRecord newFlashCardWord = new FlashCardRecord();
		newFlashCardWord.setHeadWord(wu.getHeadWord());
		newFlashCardWord.setPhonetic(wu.getPhonetic());
		newFlashCardWord.setLearnedness(0.0);
		newFlashCardWord.setRateOfIncrease(0.1);
		newFlashCardWord.setWordListGUIDs(notebookUnit.getGUID());
		newFlashCardWord.setNextRateOfIncrease(0.0);
		newFlashCardWord.setDeletedFlag(false);

		// QuickDefinition设置为不超过5条释义
		String strQuickDef = wu.getQuickDefinition();
		// Example: "a;b;c;d;e;f;g" has 13 characters and 7 parts, so it is cut to "a;b;c;d;e";
		// text of 10 characters or fewer, or with at most 5 parts, is kept whole.
		if (strQuickDef.length() <= 10) {
			newFlashCardWord.setQuickDefinition(strQuickDef);
		} else {
			String[] quickDefArray = strQuickDef.split(";");
			if (quickDefArray.length <= 5) {
				newFlashCardWord.setQuickDefinition(strQuickDef);
			} else {
				newFlashCardWord.setQuickDefinition(quickDefArray[0] + ";"
						+ quickDefArray[1] + ";" + quickDefArray[2] + ";"
						+ quickDefArray[3] + ";" + quickDefArray[4]);
			}
		}
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		newFlashCardWord.setLastAttempt(parser.format(date));
		newFlashCardWord.setLastAttemptTime(date.getTime());
		return newFlashCardWord;

	}

	/**
	 * 把新的record按顺序插入到list中
	 * 
	 * @param list
	 * @param record
	 */
	public void insertRecord(List<FlashCardRecord> list, FlashCardRecord record) {
		// Keeps list ascending by compareTo. A record below the first goes to the front, and one
		// equal to or above the last is appended, so equal keys end up after the existing ones.
		// Anything else is placed by binary search.
		if (record == null || list == null)
			return;
		if (list.size() == 0 || record.compareTo(list.get(0)) < 0) {
			list.add(0, record);
		} else {

			if (record.compareTo(list.get(list.size() - 1)) >= 0) {
				list.add(record);

			} else {
				// 使用二分法
				int mMin = 0;
				int mMax = list.size();
				int current, position;

				while (mMin < mMax) {

					current = (mMin + mMax) / 2;
					FlashCardRecord item = list.get(current);
					if (record.compareTo(item) < 0) {
						mMax = current - 1;
					} else {
						mMin = current + 1;
					}
				}
				// 在current和current+1之间
				position = (mMin + mMax) / 2;
				// The search bounds can stop one off either side, so this last comparison picks
				// between inserting before or after the element at position.
				if (record.compareTo(list.get(position)) < 0) {
					list.add(position, record);
				} else {
					list.add(position + 1, record);
				}

			}// else
		}
	}

	/**
	 * 在<code>list</code>中删除第一个匹配<code>headword</code>
	 * 的单词<br>
	 * 
	 * @param list
	 * @param headword
	 * @param isGuidRestricted
	 *            true 保证单词在该词表<br>
	 *            false 不考虑是否在该词表都删除
	 */
	private void removeRecord(List<FlashCardRecord> list, String headword,
			boolean isGuidRestricted) {
		// Removes at most the first matching entry. With isGuidRestricted, entries not tagged with
		// the current list are passed over, so a record shared by another list is left alone.
		if (list == null)
			return;
		String guid = notebookUnit.getGUID();
		for (int i = 0; i < list.size(); i++) {
			FlashCardRecord item = list.get(i);
			if (headword == item.getHeadWord()) {
				if (!isGuidRestricted) {
					list.remove(i);
					break;
				} else {
					// 已考虑属于该词表,就只删除guid所在单词列表.
					if (item.isInWordList(guid)) {
						list.remove(i);
						break;
					}
				}
			}
		}

	}

	/**
	 * 把更新过的fcrecord,插入到正确的link表中位置<br>
	 * 
	 * @param record
	 *            同时在所有的列表中插入
	 */
	public void updateRecordList(FlashCardRecord record) {
		// Must follow getNextWord, because isReviewing decides which counters move. A reviewed
		// record is removed from the master list before it is re-inserted, so it is not
		// duplicated. A new record was never in that list and is only inserted. isDirty ensures
		// getInstance saves on the next list switch.
		if (isUserWordList()) {
			if (recordsOfMyList == null) {
				recordsOfMyList = new ArrayList<FlashCardRecord>(50);
			}
			// remove 再insert
			removeRecord(recordsOfMyList, record.getHeadWord(), false);
			insertRecord(recordsOfMyList, record);
			// A learnt new word leaves the pool, so getNextNewword returns a different word next
			// time.
			if (!isReviewing)
				newWordsOfMyList.remove(record.getHeadWord());

		}

		if (!isReviewing) {
			wordsLearnt++;
			// For built-in lists this moves getNextWord to the next word in Words.
			newWordStartIndex++;
		} else {
			wordsReviewed++;
			removeRecord(flashCardRecordList.flashCardWordList,
					record.getHeadWord(), true);
		}

		insertRecord(flashCardRecordList.flashCardWordList, record);
		flashCardRecordList.setLastModifiedTime(record.getLastAttempt()); // 本次修改的时间
		isDirty = true;
	}

	/**
	 * 仅用户单词使用 获得下一个新词,或者复习词<br>
	 * 1.如果还有新词，且还没有学够今天指定的新单词数就继续制造新词<br>
	 * 2.否则若还有需要复习的单词,返回列表中第一条到了复习时间的记录<br>
	 * 3.都没有就返回null<br>
	 * 
	 * @return FlashCardRecord
	 */
	public FlashCardRecord getNextWordForMyList() {
		// New words come first while the session is below wordsToLearn. After that only index 0 of
		// the sorted recordsOfMyList is checked, so null is returned when that record is not due
		// yet, even if reviews are still counted as left.
		FlashCardRecord record = null;
		if (newWordsOfMyList != null && newWordsOfMyList.size() > 0
				&& wordsLearnt < wordsToLearn) {
			WordUnit wu = getNextNewword();
			record = createNewRecord(wu);
			isReviewing = false;
		} else if (wordsToReview > wordsReviewed) {// 如果还有需要处理的复习词汇
			long current = new Date().getTime();
			// 只检查列表中的第一条记录
			if (recordsOfMyList.size() > 0) {
				FlashCardRecord item = recordsOfMyList.get(0);
				if (item.isReviewWordNow(current)) {
					record = item;
					isReviewing = true;
				}
			}
		} else {
			record = null;
		}
		return record;
	}

	/**
	 * 仅自带词典使用<br>
	 * 返回一个需要复习的单词
	 * 
	 * @return
	 */
	public FlashCardRecord getNextReviewRecord() {
		// 自带词典
		long current = new Date().getTime();
		// Walks the master list in its sorted order and stops at the first record that is not due,
		// so due records after that point are never reached; the first due record tagged with this
		// list is returned.
		for (FlashCardRecord item : flashCardRecordList.getFlashCardWordList()) {
			if (!item.isReviewWordNow(current)) {
				break;
			}
			if (item.isInWordList(notebookUnit.getGUID())) {
				return item;
			}
		}
		return null;

	}

	/***
	 * 1.如果还有新词要学,就生成新词<br>
	 * 2.否则就按照需要复习的时间来复习<br>
	 * 3.如果复习完了,返回null<br>
	 * 
	 * @return fcRecord
	 */
	@SuppressLint("SimpleDateFormat")
	public FlashCardRecord getNextWord() {
		FlashCardRecord fcRecord = null;

		if (isUserWordList()) {
			// 是用户词汇表
			fcRecord = getNextWordForMyList();
		} else {
			// 内置词表
			if (wordsLearnt < wordsToLearn
					&& newWordStartIndex < notebookUnit.Words.size()) {
				// newWordStartIndex, advanced by updateRecordList, points at the first word with
				// no record, so words are taught in list order.
				WordUnit wu = notebookUnit.Words.get(newWordStartIndex);
				fcRecord = createNewRecord(wu);
				isReviewing = false;
			} else if (wordsToReview > wordsReviewed) {// 如果还有需要处理的复习词汇
				// The flag is set before the lookup, so it stays true even when no due record is
				// found and null is returned.
				isReviewing = true;
				fcRecord = getNextReviewRecord();
			} else {
				fcRecord = null;
			}
		}
		return fcRecord;
	}

	/**
	 * 准备一个新任务
	 * 
	 * @param newWordNumber
	 */
	public void prepareNewTask(int newWordNumber) {
		// Zeroing wordsToReview means getNextWord offers only new words until a recount, for
		// example through RecalculateNumbers, restores the review total.
		wordsLearnt = 0;
		wordsReviewed = 0;
		wordsToReview = 0;
		wordsToLearn = newWordNumber;
	}

	/**
	 * 返回进度百分比(0-100)
	 * 
	 * @return
	 */
	public int getProgress() {
		// Example: 4 reviews plus 6 new words is 10 in all, so 3 done gives 30; with nothing
		// planned, 0 >= 0 returns 100 before the division check.
		int all = wordsToReview + wordsToLearn;
		int leanrt = wordsReviewed + wordsLearnt;
		if (leanrt >= all)
			return 100;// 大于也就是100%
		if (all <= 0)
			return 0;
		return (int) ((leanrt * 1.0 / all) * 100);
	}

	/**
	 * 分子/分母
	 * 
	 * @return
	 */
	public String getProgressStr() {
		int all = wordsToReview + wordsToLearn;
		int leanrt = wordsReviewed + wordsLearnt;
		// Done or overshooting shows as n/n, so the numerator is never shown larger than the
		// denominator.
		if (leanrt >= all)
			return leanrt + "/" + leanrt;// 大于也就是100%
		if (all <= 0)
			return null;
		return leanrt + "/" + all;
	}

	/**
	 * 对所有的words进行排序
	 */
	public void sort() {
		// Uses FlashCardRecord's natural ordering; getInstance calls this right before saving.
		Collections.sort(flashCardRecordList.getFlashCardWordList());
	}

	public FlashCardRecordList getFlashCardRecordList() {
		return flashCardRecordList;
	}

	/**
	 * 注意setFlashCardRecordList Proxy内部的数据并未同步被修改
	 * 
	 * @param flashCardRecordList
	 */
	public void setFlashCardRecordList(FlashCardRecordList flashCardRecordList) {
		this.flashCardRecordList = flashCardRecordList;
	}

	public NotebookUnit getNotebookUnit() {
		return notebookUnit;
	}

	public void setNotebookUnit(NotebookUnit notebookUnit) {
		this.notebookUnit = notebookUnit;
	}

	/**
	 * 剩余新词
	 */
	public int getLeftNewWordNum() {
		// Clamped so extra learnt words never show a negative remainder.
		int leftNewWordNum = wordsToLearn - wordsLearnt;
		if (leftNewWordNum < 0)
			leftNewWordNum = 0;
		return leftNewWordNum;
	}

	/**
	 * 重新计算下剩余新单词
	 */
	public void RecalNewWordNum() {
		// Gives the session total, not the remainder. Example for a built-in list: 100 words,
		// index 97, target 10 and 2 learnt gives min(3, 10) + 2 = 5, so getLeftNewWordNum reports
		// 3.
		if (isUserWordList()) {
			if (newWordsOfMyList == null)
				wordsToLearn = 0;
			else
				wordsToLearn = newWordsOfMyList.size();

		} else {
			// 自带词典
			wordsToLearn = notebookUnit.Words.size() - newWordStartIndex;
		}
		wordsToLearn = wordsToLearn > targetNewWordsNumber ? targetNewWordsNumber
				: wordsToLearn;
		wordsToLearn += wordsLearnt;// 加上已经学习的
	}

	/**
	 * 设置每日目标<br>
	 * 及时存入到flashCardRecordList中，标记dirty<br>
	 * 
	 * @param targetNumber
	 */
	public void setTargetNewWordNum(int targetNumber) {
		// The map entry is updated and the proxy marked dirty, but wordsToLearn is left as is;
		// RecalNewWordNum recomputes it with the new target.
		targetNewWordsNumber = targetNumber;
		// 更新至fcrl字典
		flashCardRecordList.resetEverydayNumber(targetNewWordsNumber,
				"GUID_" + notebookUnit.getGUID());
		isDirty = true;
	}

	public int getLearntNewWordNum() {
		return wordsLearnt;
	}

	/**
	 * Feeds the cap in getNextWord, the progress values and the figure saved by
	 * refreshAfterClickBtnKnowOrNot.
	 */
	public void setLearntNewWordNum(int learntNumber) {
		wordsLearnt = learntNumber;
	}
}
