/*
 * Runs dictionary lookups for a MainFragment against a web dictionary service on background
 * threads and posts results to a Handler that updates the fragment's dictionary frame. search
 * fetches the lexicon first; if it has senses, it fetches the first sentence page, stores the
 * combined ResultSet in DataCache, and sends LEX_ID then SEN_ID. Otherwise Chinese or long input
 * is tried as machine translation, and failing that it sends suggestions as BOTH_NULL or an empty
 * ALL_NULL. downLoadMoreSentences pages further sentences from moreCurOffset, which search and
 * refreshOffset reset. Each message carries the query's hashCode so replies for a word no longer
 * current are ignored.
 */
package valnevia.android.dataMng;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentationLogger;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.fragment.MainFragment;
import valnevia.android.parser.MachineParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.HttpUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.io.InputStream;
import java.util.ArrayList;

public class QuerySearchProxy 
{	
	
	
	/**
	 * Each endpoint gets a URL-encoded query appended, followed by suffix or explicit paging
	 * parameters.
	 */
	private final String LexUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/lexicon/?q=";
	private final String SenUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/sentence/?q=";
	private final String Whole = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/?q=";
	private final String suffix = "&format=application/xml";

	/**
	 * The first page fetches 3 sentences and each later page 6, so paging begins at offset 3.
	 */
	private int firstCount = 3;
	private int moreCount = 6;
	private int moreCurOffset = firstCount;;
	
	private String keyWord;
	private TextView skipReminderTv = null;
	private LinearLayout skipReminderFrame = null;
	/**
	 * Input longer than 45 characters, or split into at least 3 space-separated parts, is sent to
	 * machine translation when no lexicon entry exists.
	 */
	private int mtTriggerLetterLength = 45;
	private int mTriggerWordCount = 3;
	private MainFragment host = null;
	
	private LEX lex = null;
	private ArrayList<SENT_P> sents = null;
	private ArrayList<SUGG> suggs = null;
	private String transResult = null;
	private LinearLayout loadingFrame = null;
	private ProgressBar mProgressBar = null;
	private InstrumentationLogger mlogger = null;
	
	/**
	 * Looks up its views through host.mParentView, so the fragment's view must already exist.
	 */
	public QuerySearchProxy(MainFragment h)
	{
		moreCurOffset = firstCount;
		host = h;
		mProgressBar = (ProgressBar) host.mParentView.findViewById(R.id.dict_progressBar);
		loadingFrame = (LinearLayout)host.mParentView.findViewById(R.id.dict_loadingProgress);
		skipReminderTv = (TextView)host.mParentView.findViewById(R.id.dict_skipInf_TextView);
		skipReminderFrame = (LinearLayout)host.mParentView.findViewById(R.id.dict_skipInf_frame);
		mlogger = InstrumentationLogger.getInstance(MainActivity.activityInstance);
	}
	
	/**
	 * Returns false only when offline, after showing a toast; true means a worker thread started,
	 * not that any result was found.
	 */
	public boolean search(String words)
	{		
		String url = LexUrl + DictUtil.urlString(words) +  suffix;
		keyWord = words;
		if(DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.NO_NET)
        {
        	int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
        	String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
			Toast.makeText(MainActivity.activityInstance, temp, Toast.LENGTH_LONG).show();
			return false;
        }
			// Shown here and hidden by the handler when SEN_ID, BOTH_NULL, ALL_NULL or MACHINE
			// arrives.
			loadingFrame.setVisibility(View.VISIBLE);
			new Thread(new Runnable(){
				
				@Override
				public void run() 
				{	
					
					ResultSet result = new ResultSet();
					
					LEX lex = DictUtil.getLexOnWeb(url);
					// A lexicon counts as found only if it has at least one cross or home sense.
					if(null != lex && (lex.getCrossSenses().size() > 0 || lex.getHomeSenses().size() > 0))
					{
						Message msg = new Message();
						msg.what = Const.DownType.LEX_ID;
						// Tags the reply with the query's hash so the handler can drop it if
						// keyWord has changed meanwhile.
						msg.arg1 = words.hashCode();
						msg.obj = lex;
						handler.sendMessage(msg);					
					
					
					
						// Explicitly requests offset 0 and count 3, matching firstCount.
						String url = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/sentence/?q="
										+ DictUtil.urlString(words) + "&offset=0&count=3&format=application/xml";
					
						ArrayList<SENT_P> sents = DictUtil.getSentsOnWeb(url);
						
						// The next "more" request then starts right after these 3 sentences.
						moreCurOffset = firstCount;
						result.setWord(words);
						if(lex != null)
							result.setLexicon(lex);
						if(null != sents)
							result.setSentences(sents);
							// The null check above guards only setSentences; the word is cached
							// and SEN_ID is sent either way, with a null list when sentences
							// failed.
							DataCache.addWord(result);
							Message msg1 = new Message();
							msg1.what = Const.DownType.SEN_ID;
							msg1.arg1 = words.hashCode();
							msg1.obj = sents;
							handler.sendMessage(msg1);
					
					}
					else
					{
						String[] strs = words.split(" ");
						// For example "how are you" splits into 3 parts and is translated, while a
						// two-word English phrase of 45 characters or fewer skips straight to
						// suggestions.
						if(DictUtil.containsChinese(words) || strs.length >= mTriggerWordCount||words.length()>mtTriggerLetterLength)
						{
						String str = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/?q="+ DictUtil.urlString(words)+ "&format=application/xml";
								 InputStream stream = HttpUtil.getStreamFromURL(str);
								 if(stream!=null)
								 {
									 String source = MachineParser.getTransSource(stream);
									 String transResult = MachineParser.getTransStr(source);
									 Message msg = new Message();
									 msg.what = Const.DownType.MACHINE;
									 msg.arg1 = words.hashCode();
									 msg.obj = transResult;
									 handler.sendMessage(msg);
									 // Ends the worker after a translation; a null stream falls
									 // through to the suggestion request.
									 return;
								 }
						}
						
						// Same full-result URL as the translation attempt, read here for
						// suggestions.
						ArrayList<SUGG> suggs = DictUtil.getSuggsOnWeb("http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/?q="
													+ DictUtil.urlString(words)+ "&format=application/xml");
						
						if(suggs != null && suggs.size() > 0)
						{
							Message msg1 = new Message();
							msg1.what = Const.DownType.BOTH_NULL;
							msg1.arg1 = words.hashCode();
							msg1.obj = suggs;
							handler.sendMessage(msg1);						
						}
						else
						{
							Message msg = new Message();
							msg.what = Const.DownType.ALL_NULL;
							msg.arg1 = words.hashCode();
							handler.sendMessage(msg);						
						}
					}
			}
			
			}).start();
			return true;
		
	}
	
	public void downLoadMoreSentences()
	{
		final String word = keyWord;
		// The offset advances even when offline: after search the first call asks for offset 3
		// with count 6, and the next for offset 9.
		String url = SenUrl +  DictUtil.urlString(keyWord) + "&offset=" + moreCurOffset + "&count=" + moreCount + suffix;	
		moreCurOffset += moreCount;
	if(DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.NO_NET)
    {
    	    int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
        	String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
		Toast.makeText(MainActivity.activityInstance, temp, Toast.LENGTH_LONG).show();
	}
	
	else
	{
			mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable(){
				
				@Override
				public void run() 
				{						
					// Stored in the field rather than in msg.obj; the handler reads this field for
					// MORE_SEN_ID.
					sents = DictUtil.getSentsOnWeb(url);
					Message msg = new Message();
					msg.arg1 = word.hashCode();
					msg.what = Const.DownType.MORE_SEN_ID;
					handler.sendMessage(msg);
				}
			
			}).start();	
		}		
	}
	
	/**
	 * Makes the next downLoadMoreSentences call request offset 3 again.
	 */
	public void refreshOffset()
	{
		moreCurOffset = firstCount;
	}
	
	public void setKeyWord(String str)
	{
		keyWord = str;
	}
	
	/**
	 * A Handler created with no arguments binds to the Looper of the thread that builds this
	 * object, so these UI updates run on that thread.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case Const.DownType.LEX_ID:	//词典栏有内容
			{
				// Drops a reply whose hash differs from the current keyWord's hash.
				if(keyWord.hashCode() != msg.arg1) 
					return;	
				if(msg.obj != null)
					host.mDictFrame.refreshLex((LEX) msg.obj);
				break;
			}
			case Const.DownType.SEN_ID://例句栏有内容
			{
				if(keyWord.hashCode() != msg.arg1) 
					return;
				loadingFrame.setVisibility(View.GONE);
				if(msg.obj != null)
				{
					host.mDictFrame.refreshSents((ArrayList<SENT_P>) msg.obj, false);
				}
				break;
			}
			case Const.DownType.BOTH_NULL:	//都为空
			{
				// Unlike LEX_ID and SEN_ID, the BOTH_NULL, ALL_NULL, MACHINE and MORE_SEN_ID cases
				// hide their progress view before the staleness check, so even a stale reply hides
				// it.
				loadingFrame.setVisibility(View.GONE);
				if(keyWord.hashCode() != msg.arg1) 
					return;	
				host.mDictFrame.refreshBothNull((ArrayList<SUGG>) msg.obj);
				break;
			}
			case Const.DownType.MORE_SEN_ID://翻页
			{
				mProgressBar.setVisibility(View.GONE);
				if(keyWord.hashCode() != msg.arg1) 
					return;	
				if(sents != null)
					host.mDictFrame.refreshSents(sents, true);
				break;
			}
			case Const.DownType.ALL_NULL:
				loadingFrame.setVisibility(View.GONE);
				if(keyWord.hashCode() != msg.arg1) 
					return;
				host.mDictFrame.refreshAllNull();
				break;
			// Delivers the machine translation text; being the last case, it needs no break.
			case Const.DownType.MACHINE:
			{
				loadingFrame.setVisibility(View.GONE);
				if(keyWord.hashCode() != msg.arg1) 
					return;	
				host.mDictFrame.refreshMachine((String) msg.obj);
			}
			}
		}
	};
}
