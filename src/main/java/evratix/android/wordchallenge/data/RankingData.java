/*
 * Supplies the rank that matches a score for a given level. It looks first in an in-memory map,
 * then in a per-level file saved today, and finally asks the ranking service on a background
 * thread. Results come back through RankingDataCallback: at once for the first two sources, or
 * through a Handler on the network path. Fetched rankings are written to the level's .rank file
 * and kept in the map, so later calls for that level skip the network.
 */
package evratix.android.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import evratix.android.utility.TimeUtility;
import evratix.android.wordchallenge.utility.NetworkUtility;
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
		
	private static final String RANKING_DATA_SERVICE_URL = "http://wordchallenge.example/api/RankingData";

	private Context mContext;
	private NetworkUtility _networkUtility;
	/**
	 * Keyed by level; once a level is here, it is served from memory with no date check for as
	 * long as this object lives.
	 */
	private Map<String, Ranks> rankingMap = new HashMap<String, Ranks>();
	
	public RankingData(Context Context) {
		mContext = Context;
		_networkUtility = new NetworkUtility();
	}
	
	/**
	 * The file holds a first line with the date string, then one line per rank giving level, score
	 * and text separated by tabs, each ending in CRLF. LoadData reads the same layout back.
	 */
	private void SaveData(String level, Ranks ranks) {
		File file = new File(mContext.getFilesDir(), level + ".rank");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(TimeUtility.getCurDateStr());
			sb.append("\r\n");
			for(Rank rank: ranks.rankList){
				sb.append(rank.Level +"\t" +rank.Score +"\t" + rank.Text +"\r\n");				
			}
			
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			fw.write(sb.toString());
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns null when the file is missing or a level or score does not parse as an integer,
	 * which sends getRankingData on to the network.
	 */
	private Ranks LoadData(String level){
		File file = new File(mContext.getFilesDir(), level + ".rank");
		String path;
		if(!file.exists()){
			return null;
		} else{
			path = file.getAbsolutePath();
		}
		
		Ranks ranks = new Ranks();
		
		try {
			FileInputStream inputStream = new FileInputStream(path);
			BufferedReader buf = new BufferedReader(new InputStreamReader(inputStream));

			String readString = new String();			
			readString = buf.readLine();
			ranks.Today = readString;
			
			while ((readString = buf.readLine()) != null) {
				// The -1 limit keeps a trailing empty text, so "3\t50\t" splits into three parts
				// with an empty third.
				String[] strs = readString.split("\t", -1);
				ranks.addRank(new Rank(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]), strs[2]));
			}
			
			return ranks;

		} catch (IOException ex) {
			return null;
		} catch (NumberFormatException ex) {
			return null;
		}
		
	}
	
	public void getRankingData(final String level, final int Score,  final RankingDataCallback rankingDataCallback){
		final String loc = level;
		
		// A Handler created here uses the calling thread's Looper, so the callback for fetched
		// data runs on the caller's thread, not on the worker thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Rank rank = (Rank) msg.obj;
				rankingDataCallback.getRankingDataCompleted(rank);
			}
		};
		
		if(rankingMap.containsKey(level)){
			Rank rank = rankingMap.get(level).getRank(Score);
			rankingDataCallback.getRankingDataCompleted(rank);
		} else{
			// today's cached ranking is used before asking the service
			Ranks ranks = LoadData(level);
			if(ranks != null && ranks.Today.equals(TimeUtility.getCurDateStr())){
				rankingMap.put(level, ranks);
				Rank rank = rankingMap.get(level).getRank(Score);
				rankingDataCallback.getRankingDataCompleted(rank);
			} else{
				boolean isConnected = WordChallengeProxy.getInstance(mContext).checkNetwork();
				
				// With no network, nothing is fetched and the callback is never called.
				if(isConnected){
					new Thread(){
						public void run() {	
							String xml  = getRankingDataXml(loc);
							
							String securityKey = SecurityHelper.GenerateSigature(WordChallengeProxy.getInstance(null).getClientId(), 
																				 SecurityHelper.getMethodNameFromUrl(RANKING_DATA_SERVICE_URL));
							
							NetworkUtility.PostResult result = _networkUtility.Post(RANKING_DATA_SERVICE_URL,
									                                 xml, securityKey);
							
							if(result.IsSuccess){
								Ranks ranks = parseRankingDataXml(result.ResponseString);
								if(ranks == null){
									handler.post(new Runnable() {
										public void run() {
											WordChallengeProxy.getInstance(mContext).ToastUnknownError("get ranking data error.");
										}
									});
									return;
								}
								// An empty ranking is still kept in the map for this session, but
								// it is not written to disk.
								if(ranks.rankList.size() > 0){
									SaveData(level, ranks);
								}
								rankingMap.remove(loc);
								rankingMap.put(loc, ranks);
								Rank rank = rankingMap.get(loc).getRank(Score);
								
								Message msg = handler.obtainMessage(0, rank);
								handler.sendMessage(msg);							
							} else{
								WordChallengeProxy.getInstance(mContext).ToastUnknownError("get ranking data error.");
							}					
						};
						}.start();
				}
			}
		}	
		
	}
	
	public interface RankingDataCallback {
		public void getRankingDataCompleted(Rank rank);
	}

	
	/**
	 * Builds the RankingData request, naming the level under Paras and taking the client id from
	 * WordChallengeProxy.
	 */
	private String getRankingDataXml(String level) {
		String Xml = "<Message><SessionID>111</SessionID>"
				+ "<ClientID>" + WordChallengeProxy.getInstance(null).getClientId() + "</ClientID>"
				+ "<FuncName>"
				+ "RankingData"
				+ "</FuncName>"
				+ "<ErrorMessage></ErrorMessage>"
				+ "<Paras><Name>" + level + "</Name></Paras>"
				+ "</Message>     ";
		
		return Xml;
	}
	
	/**
	 * Each Level start tag begins a new Rank, so Level must come before Score and Text inside a
	 * Rank, and the Rank end tag appends it. For example,
	 * <Rank><Level>2</Level><Score>80</Score><Text>Good</Text></Rank> adds Rank(2, 80, "Good").
	 * The result is stamped with today's date and is null on a parse or read error.
	 */
	private Ranks parseRankingDataXml(String inputString){			
		XmlPullParser parser = Xml.newPullParser();
		Ranks ranks = null;
		
		try {
			
			InputStream inputStream = new ByteArrayInputStream(
					inputString.getBytes());
			parser.setInput(inputStream, "UTF-8");

			int eventType = parser.getEventType();

			String nodeName = "";

			ranks = new Ranks();
			ranks.setDate();
			
			Rank entity = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					if("Level".equalsIgnoreCase(nodeName) ){
						entity = new Rank();
						entity.Level = Integer.valueOf(parser.nextText());
					}else if("Score".equalsIgnoreCase(nodeName) ){
						entity.Score = Integer.valueOf(parser.nextText());
					}else if("Text".equalsIgnoreCase(nodeName) ){
						entity.Text = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if("Rank".equalsIgnoreCase(nodeName) ){
						ranks.addRank(entity);
					}
					
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	 return ranks;	 
	}
}
