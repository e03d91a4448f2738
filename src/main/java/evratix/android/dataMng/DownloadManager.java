/*
 * Runs dictionary lookups for the host activity on background threads and posts the replies to a
 * Handler, which calls the host's refresh methods on the thread that created the manager. search
 * fetches a lexicon entry first. If the entry has senses, it posts it, fetches the first page of
 * sentences, caches both and posts the sentences. Otherwise it tries machine translation for
 * Chinese, multi-word or long queries and falls back to suggestions or an all-empty message.
 * downLoadMoreSentences pages further sentences from moreCurOffset, and every message carries the
 * query's hashCode in arg1 so that only replies for the current keyWord refresh content.
 */
package evratix.android.dataMng;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentationLogger;

import evratix.android.activity.DictActivity;
import evratix.android.activity.R;
import valnevia.android.util.SettingUtil;
import valnevia.android.dataMng.DataCache;
import valnevia.android.parser.MachineParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.HttpUtil;
import valnevia.android.util.UIString;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * <pre>
 * DownloadManager
 * 处理所有的下载相关过程，每个dictActivity都会持有的一个类，处理完后调用host的界面刷新函数。
 * </pre>
 */
public class DownloadManager {

	/**
	 * 字典基本词条查询Url前部
	 */
	private final String LexUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/lexicon/?q=";
	/**
	 * 例句查询Url前部
	 */
	private final String SenUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/sentence/?q=";
	/**
	 * 机器翻译及推荐词查询Url前部
	 */
	private final String Whole = "http://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/?q=";
	/**
	 * Url后部
	 */
	private final String suffix = "&format=application/xml";
	
	/**
	 * 初始itemsView需要显示的例句个数
	 */
	private int firstCount = 3;
	/**
	 * 每次增加显示(或下载)的例句个数
	 */
	private int moreCount = 6;
	/**
	 * 当前增加显示(或下载)的例句起始位置
	 */
	private int moreCurOffset = firstCount ;
	/**
	 * 词典无结果时，若查询的含中文字符或字符串长度大于这个数，尝试机器翻译
	 */
	private int mtTriggerLetterLength = 45;
	/**
	 * 词典无结果时，若查询的单词数不少于这个数，尝试机器翻译
	 */
	private int mTriggerWordCount = 3;

	/**
	 * 当前搜索的单词
	 */
	private String keyWord;
	/**
	 * 创建本类的宿主，这里即Dictactivy
	 */
	private DictActivity host = null;
	private LEX lex = null;
	/**
	 * Of these three fields, only this one is read; the MORE_SEN_ID case shows it after
	 * downLoadMoreSentences' thread has filled it.
	 */
	private ArrayList<SENT_P> sents = null;
	private ArrayList<SUGG> suggs = null;
	/**
	 * 机器翻译的结果
	 */
	private String transResult = null;
	/**
	 * 加载动画
	 */
	private LinearLayout loadingFrame = null;
	/**
	 * 正在查询更多例句的时候显示的加载动画
	 */
	private ProgressBar mProgressBar = null;
	private InstrumentationLogger mlogger = null;

	/**
	 * 查询的线程和Handler通信以更新显示
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply for an older word is not shown. BOTH_NULL, MORE_SEN_ID, ALL_NULL and MACHINE
			// still hide their loading indicator for it, while SEN_ID hides the frame only for the
			// current word.
			switch (msg.what) {
			
			case Const.DownType.LEX_ID: // 下载完lex立即更新lex
				// LEX_ID leaves the loading frame visible, because the sentences message for the
				// same search comes next and hides it.
				if(keyWord.hashCode()==msg.arg1){
					
					if(msg.obj!=null){
					host.refreshLex((LEX) msg.obj);
					}
				}
				break;

			case Const.DownType.SEN_ID: // 下载完sents刷新例句
				if (keyWord.hashCode() == msg.arg1) {
					loadingFrame.setVisibility(View.GONE);
					if (msg.obj != null) {
						host.refreshSents((ArrayList<SENT_P>) msg.obj, false);
					}
				}
				break;
			case Const.DownType.BOTH_NULL: // 推荐词
				loadingFrame.setVisibility(View.GONE);
				if (keyWord.hashCode() == msg.arg1) {
					host.refreshBothNull((ArrayList<SUGG>) msg.obj);
				}
				break;

			// This message carries no obj. It shows the shared sents field and, unlike SEN_ID,
			// passes true to refreshSents.
			case Const.DownType.MORE_SEN_ID: // 下载更多例句的情况
				mProgressBar.setVisibility(View.GONE);
				if (keyWord.hashCode() == msg.arg1) {
					if (sents != null) {
						host.refreshSents(sents, true);
					}
				}
				break;
			case Const.DownType.ALL_NULL: //lex和例句，推荐通通没有。
				loadingFrame.setVisibility(View.GONE);
				if(keyWord.hashCode()==msg.arg1){
				host.refreshAllNull();
				}
				break;
			
			case Const.DownType.MACHINE: // 翻译
				loadingFrame.setVisibility(View.GONE);
				if (keyWord.hashCode() == msg.arg1) {
					host.refreshMachine((String) msg.obj);
				}
				break;

			}
		}
	};
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            宿主
	 */
	public DownloadManager(DictActivity activity) {
		host = activity;
		mProgressBar = (ProgressBar) host.findViewById(R.id.dict_progressBar);
		loadingFrame = (LinearLayout) host
				.findViewById(R.id.dict_loadingProgress);
		mlogger = InstrumentationLogger.getInstance(activity);
	}

	/**
	 * 下载给定单词所需要的各种内容：lex、例句，无词典结果时为机器翻译或推荐词
	 * 
	 * @param words
	 *            所要查的单词
	 * 
	 * @return 是否已启动查询（无网络时为false）
	 */
	public boolean search(String words) {
		
		boolean bResult = false;
		final String url = LexUrl + DictUtil.urlString(words) + suffix; // 查询所用地址
		// Set before the thread starts, so the handler's hash check already rejects replies from
		// earlier searches.
		keyWord = words;
		// With no network, only a toast in the chosen UI language is shown and false is returned,
		// but keyWord has still changed.
		if(DictUtil.getNetworkType(host)==Const.Web_State.NO_NET){
			int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
			String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
			Toast.makeText(host.getApplicationContext(), temp, Toast.LENGTH_LONG).show();
		}else{
			loadingFrame.setVisibility(View.VISIBLE);
			// 用线程启动查询，因为是网络行为
			new Thread(new Runnable() {
				public void run() {
					ResultSet result = new ResultSet();
					// lex, sents, suggs and transResult are kept per search and passed to the
					// handler in msg.obj, and the arg1 check
					// decides which message is shown.
					LEX lex = DictUtil.getLexOnWeb(url); // 得到第一个lex
					//lex没实例化的情况是没在返回结果中找到resource包，所以没有EntryType
					if (lex != null
							&& (lex.getCrossSenses().size() > 0 || lex
									.getHomeSenses().size() > 0)) { // 取到词典
						// A lexicon counts as found only when it has cross or home senses. It is
						// posted at once so the entry appears while sentences are still loading.
						Message msg = new Message();
						msg.what = Const.DownType.LEX_ID;
						msg.arg1 = words.hashCode();
						msg.obj = lex;
						handler.sendMessage(msg);
						
						//取例句
						final String url = SenUrl + DictUtil.urlString(words)
								+ "&offset=0&count=" + firstCount + suffix;
						// The first page uses offset 0 and firstCount (3) sentences. This local
						// url shadows the lexicon url.
						ArrayList<SENT_P> sents = DictUtil.getSentsOnWeb(url);
						moreCurOffset = firstCount;// 第一次取例句把偏移值刷新，否则下载更多无法获取。
						result.setWord(words);
						
						
						if (lex != null)
							result.setLexicon(lex);
						if (sents != null)
							result.setSentences(sents);
						
						// The result is cached even when sents is null, in which case it holds
						// only the word and lexicon.
						DataCache.addWord(result); // 存入cache
						msg = new Message();
						msg.what = Const.DownType.SEN_ID;
						msg.arg1 = words.hashCode();
						msg.obj = sents;
						handler.sendMessage(msg);
					} else { 
						// 机器翻译
						
						String[] strs = words.split(" ");
						// For example, "a good day" splits into 3 words, reaching
						// mTriggerWordCount, so translation is tried. "hello" has no Chinese, one
						// word and 5 characters, so it goes straight to suggestions. Length must
						// exceed 45 characters to trigger.
						if(DictUtil.containsChinese(words)||strs.length>=mTriggerWordCount||words.length()>mtTriggerLetterLength){
							InputStream in = HttpUtil
							.getStreamFromURL(Whole
									+ DictUtil.urlString(words)
									+ suffix);
							// If no stream is returned, the code falls through to suggestions.
							// Once a translation is posted, run returns and no suggestions are
							// fetched.
							if (in != null) {
								String source = MachineParser
										.getTransSource(in);
								String transResult = MachineParser
										.getTransStr(source);
								Message msg;
								msg = new Message();
								msg.what = Const.DownType.MACHINE;
								msg.arg1 = words.hashCode();
								msg.obj = transResult;
								handler.sendMessage(msg);
		
								return;
							}
						}
						//取推荐词
						ArrayList<SUGG> suggs = DictUtil.getSuggsOnWeb(Whole
								+ DictUtil.urlString(words) + suffix);
						// A null or empty suggestion list produces ALL_NULL, which carries no obj.
						if (suggs != null && suggs.size() > 0) {
							Message msg;
							msg = new Message();
							msg.what = Const.DownType.BOTH_NULL;
							msg.arg1 = words.hashCode();
							msg.obj = suggs;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = Const.DownType.ALL_NULL;
							msg.arg1 = words.hashCode();
							handler.sendMessage(msg);
						}
						
					}
					// 到此为止，已经获取了所有的数据
				}
			}).start();
			
			// true only means the worker thread was started, not that any result was found.
			bResult= true;
		}
		return bResult;
	}

	public void downLoadMoreSentences() {
		// 用线程启动查询，因为是网络行为
		final String word = keyWord;
		// For example, right after a search moreCurOffset is 3, so the first call asks for offset
		// 3 with count 6 and the next for offset 9.
		final String url = SenUrl + DictUtil.urlString(keyWord) + "&offset="
				+ moreCurOffset + "&count=" + moreCount + suffix;
		// The offset advances by a literal 6, equal to moreCount, before the network check, so an
		// offline attempt still skips that page.
		moreCurOffset += 6;
		if(DictUtil.getNetworkType(host)==Const.Web_State.NO_NET){
			int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
			String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
			Toast.makeText(host.getApplicationContext(), temp, Toast.LENGTH_LONG).show();
		}else{
			mProgressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					// Written by the worker thread into the shared field, which the handler reads
					// when MORE_SEN_ID arrives.
					sents = DictUtil.getSentsOnWeb(url);
					
					Message msg = new Message();
					// Uses the word captured when the call was made. If keyWord has changed since,
					// the handler only hides the progress bar.
					msg.arg1 = word.hashCode();
					msg.what = Const.DownType.MORE_SEN_ID;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 重置更多例句的起始位置
	 */
	public void refreshOffset() {
		// Puts the offset back to firstCount, so the next request for more sentences starts right
		// after the first page.
		moreCurOffset = firstCount;
	}

	/**
	 * Changes which replies the handler accepts, without starting a search.
	 */
	public void setKeyWord(String word) {
		keyWord = word;
	}

}
