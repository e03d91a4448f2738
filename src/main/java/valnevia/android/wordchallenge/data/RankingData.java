/*
 * Supplies the ranking tier for a score and a level name, looked up through three cache layers.
 * First it tries an in-memory map. Next it tries a per-level file in app storage, used only if it
 * was written today. Last, it posts a request on a background thread, parses the XML reply into
 * Ranks, saves it to that file and puts it in the map. The callback runs at once on a cache hit.
 * After a fetch it runs through a Handler on the thread that called getRankingData.
 */
package valnevia.android.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import evratix.android.utility.TimeUtility;
import valnevia.android.wordchallenge.util.NetworkUtility;
import evratix.android.wordchallenge.utility.SecurityHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RankingData {
	private Context mContext=null;
	private NetworkUtility  _networkUtility = null;
	/**
	 * Maps each level name to its Ranks. It is filled from the file cache on the calling thread
	 * and from the network on the worker thread, and entries stay for the life of this object.
	 */
	private Map<String, Ranks> rankingMap = new HashMap<String, Ranks>();
	public RankingData(Context context){
		mContext = context;
		_networkUtility = new NetworkUtility();
	}

	/**
	 * File layout is the save date on the first line, then one line per rank with level, score and
	 * text separated by tabs, each line ending in CRLF. LoadData reads this layout back.
	 */
	private void SaveData(String level,Ranks ranks){
		File file = new File(mContext.getFilesDir(), level + ".rank");
		try {                       
			
			final StringBuilder stringBuilder =new StringBuilder();
			
			stringBuilder.append(TimeUtility.getCurDate());
			stringBuilder.append("\r\n");
			for(Rank rank: ranks.rankList){			
				stringBuilder.append(rank.Level + "\t" + rank.Score + "\t" + rank.Text + "\r\n");           
			}   
			FileWriter fw = new FileWriter(file.getAbsolutePath());   
			fw.write(stringBuilder.toString()); 
	        fw.close();  
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null if there is no file for the level, a read fails or a number does not parse.
	 * Each data line has three tab-separated fields, the first two integers; the text may be empty.
	 */
	private Ranks LoadData(String level){
		File file = new File(mContext.getFilesDir(), level + ".rank");
		String fileName;
		// A missing file means nothing has been cached for this level yet, and the caller then
		// goes to the network.
		if (!file.exists()) return null;
		else {
			fileName = file.getAbsolutePath(); 
			Ranks ranks = new Ranks();
			
			try {
				FileInputStream fis = new FileInputStream(fileName);
				BufferedReader buf = new BufferedReader(new InputStreamReader(fis));  
				String readString = new String();
				
				readString = buf.readLine();   // 第一行是更新时的日期
				// This date is later compared with today's date to decide whether the file is
				// still fresh.
				ranks.Today = readString;
				
				while((readString = buf.readLine()) != null){				
					// The -1 limit keeps trailing empty fields, so a rank saved with empty text
					// still splits into three fields and strs[2] exists.
					String[] strs = readString.split("\t", -1);
					ranks.addRank(new Rank(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]), strs[2]));
				}
			} catch (IOException e) {
				return null;
			} catch (NumberFormatException e) {
				return null;
			}
			return ranks;
		}
	}
	public interface RankingDataCallback {
		void getRankingDataCompleted(Rank rank);
    }
	/**
	 * The caller must be on a thread with a Looper, such as the UI thread, because the Handler
	 * created below binds to it. The network result is delivered on that thread.
	 */
	public void getRankingData(final String level, final int Score, final RankingDataCallback rankingDataCallback) {			
		Handler handler = new Handler() {
		    public void handleMessage(android.os.Message msg) {
		    	rankingDataCallback.getRankingDataCompleted((Rank) msg.obj);
		    }
		};
		// A level cached in memory is answered synchronously, with no date check, for as long as
		// this object lives.
		if (rankingMap.containsKey(level)) {
			Rank rank = rankingMap.get(level).getRank(Score);
			rankingDataCallback.getRankingDataCompleted(rank);
		} else {
			Ranks ranks = LoadData(level);
			// A file from an earlier day is ignored, and the code falls through to a network fetch
			// that overwrites it.
			if (null != ranks && ranks.Today.equals(TimeUtility.getCurDate())) {
				rankingMap.put(level, ranks);
				Rank rank = rankingMap.get(level).getRank(Score);
				rankingDataCallback.getRankingDataCompleted(rank);
			} else {
				final Handler finalHandler = handler;
				// Calling getInstance with the context here makes sure the proxy singleton exists
				// before the worker thread calls getInstance(null).
				boolean network_ok = WordChallengeProxy.getInstance(mContext).checkNetwork();
				if (network_ok)
				{		
					new Thread() {
						@Override
						public void run() {
							String xml = getRankingDataXml(level);
					        String securityKey = SecurityHelper.GenerateSigature(WordChallengeProxy.getInstance(null).getClientId(), SecurityHelper.getMethodNameFromUrl("http://wordchallenge.example/api/RankingData"));
							NetworkUtility.PostResult result = _networkUtility.Post("http://wordchallenge.example/api/RankingData", xml, securityKey);
							if (result.IsSuccess){
								Ranks ranks = parseRankingDataXml(result.ResponseString);
								if (ranks == null) {
									finalHandler.post(new Runnable() { public void run() { WordChallengeProxy.getInstance(mContext).ToastUnknownError("get ranking data error."); } });
									return;
								}
								// An empty reply is still put in memory but not saved, so an
								// existing file for the level is kept.
								if( ranks.rankList.size() > 0)
								{
									SaveData(level, ranks);
								}
								rankingMap.remove(level);
								rankingMap.put(level, ranks);
								
								Rank rank = rankingMap.get(level).getRank(Score);
								// obtainMessage carries the Rank as msg.obj, and handleMessage
								// casts it back for the callback.
								Message msg = finalHandler.obtainMessage(0, rank);
								finalHandler.sendMessage(msg);
							} else {
								WordChallengeProxy.getInstance(mContext).ToastUnknownError("get ranking data error.");
							}
						}
					}.start();	
				}
			}
		}
		
	}
	
	/**
	 * Builds the request body for one level. The level name goes into the Name element unescaped.
	 */
	private String getRankingDataXml(String level){
        String Xml = "<Message>"
        	        + "<SessionID>111</SessionID>"
        	        + "<ClientID>" + WordChallengeProxy.getInstance(null).getClientId() + "</ClientID>"
        	        + "<FuncName>RankingData</FuncName>"
        	        + "<ErrorMessage></ErrorMessage>"
        	        + "<Paras>"
        	        + "<Name>"+level+"</Name>"
        	        + "</Paras>"
        	        + "</Message>     ";
        return Xml;
	}
	/**
	 * Returns null on a parser or read error. Otherwise it returns a Ranks stamped with today's
	 * date and holding the ranks in document order, which getRank relies on.
	 */
	private Ranks parseRankingDataXml(final String inputString) {
		Ranks ranks = null;
		
		// create pull XML parser
		XmlPullParser parser = Xml.newPullParser();
		InputStream inputStream = new ByteArrayInputStream(inputString.getBytes());
		
		try {
			parser.setInput(inputStream, "UTF-8");

			// get the first event type
			int eventType = parser.getEventType();
			ranks = new Ranks();
			ranks.setDate();
			Rank rank = null;
			// loop through the XML tags until reaching the end
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag_name = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A Level tag starts a new Rank, so within each Rank element Level must come
					// before Score and Text.
					if ("Level".equalsIgnoreCase(tag_name)) {
						rank = new Rank();
						rank.Level = Integer.valueOf(parser.nextText());
					} else if ("Score".equalsIgnoreCase(tag_name)) {
						rank.Score = Integer.valueOf(parser.nextText());
					} else if ("Text".equalsIgnoreCase(tag_name)) {
						rank.Text = parser.nextText();
					}
					break;

				case XmlPullParser.END_TAG:
					// The Rank is added only on its closing tag, once all its fields have been
					// read.
					if ("Rank".equalsIgnoreCase(tag_name)) {
						ranks.addRank(rank);
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ranks = null;
		} catch (IOException e) {
			e.printStackTrace();
			ranks = null;
		}
		return ranks;
	}
}
