/*
 * Resolves a user's score to a ranking entry for a category through three tiers: an in-memory map,
 * a per-category text file in the app's files directory, and a signed RankingData request run on a
 * background thread. A cached file is used only if its first line equals today's date. A server
 * reply is parsed, written to the file when it has entries, stored in the map, and its matching
 * entry is handed to the callback through a Handler. Memory and file hits call the callback
 * synchronously; when checkNetwork fails the method returns without calling it.
 */
package evratix.android.module.wordchallenge.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import evratix.android.module.wordchallenge.badge.RequestSigner;
import evratix.android.module.wordchallenge.badge.ResultSubmitter;
import evratix.android.module.wordchallenge.badge.ResultSubmitter.SubmitResult;
import evratix.android.utility.DateUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RankingLoader loads ranking data and finds the entry for a user's score.
 * <ul>
 * <li>First, search the ranking data in memory. If not found, load it from the cached file.
 *  If the cached file is missing or expired, fetch new ranking data from server and save it to a local file.</li>
 * <li>Finally, find the first entry whose score is not above the user's score.</li>
 * </ul>
 * 
 */
public class RankingLoader {
	private Context context = null;
	private ResultSubmitter client = null;
	// ranking data by category.
	private Map<String, RankingData> rankings = new HashMap<String, RankingData>();

	public RankingLoader(Context context) {
		this.context = context;
		client = new ResultSubmitter();
	}

	/**
	 * File layout: today's date on the first line, then one line per entry holding level, score
	 * and text separated by tabs, each ending in CRLF; loadRanking reads exactly this layout.
	 * Write errors are printed and otherwise ignored, so the in-memory ranking still updates.
	 */
	private void saveRanking(String category, RankingData rankingData) {
		File rankFile = new File(context.getFilesDir(), category
				+ ".rank");
		try {
			StringBuilder dataStr = new StringBuilder();
			dataStr.append(DateUtil.getTodayDate());
			dataStr.append("\r\n");
			for (ChallengeResult item : rankingData.entries) {
				dataStr.append(item.level + "\t" + item.score + "\t"
						+ item.text + "\r\n");
			}

			FileWriter writer = new FileWriter(rankFile.getAbsolutePath());
			writer.write(dataStr.toString());
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is absent, unreadable, or holds a level or score that is not an
	 * integer, which fetchRank treats the same as an expired cache.
	 */
	private RankingData loadRanking(String category) {
		File rankFile = new File(context.getFilesDir(), category
				+ ".rank");

		if (!rankFile.exists()) {
			return null;
		}

		FileInputStream fin;
		BufferedReader reader;
		String rankPath = rankFile.getAbsolutePath();

		RankingData data = new RankingData();
		try {
			fin = new FileInputStream(rankPath);
			reader = new BufferedReader(new InputStreamReader(fin));
			// Date validation.
			String line = new String();
			// The first line becomes the version; readLine drops the CRLF that saveRanking wrote,
			// so it can compare equal to a date string.
			data.setVersion(reader.readLine());
			while ((line = reader.readLine()) != null) {
				// The limit of -1 keeps trailing empty fields, so an entry with empty text still
				// yields three parts: "2\t80\t" gives "2", "80" and "".
				String[] parts = line.split("\t", -1);
				ChallengeResult res = new ChallengeResult(
						Integer.valueOf(parts[0]), Integer.valueOf(parts[1]),
						parts[2]);
				data.addEntry(res);
			}
		} catch (IOException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}

		return data;
	}

	public interface RankingCallback {
		void onRank(ChallengeResult userResult);
	}

	public void fetchRank(final String category, final int score,
			final RankingCallback callback) {
		// Created on the thread that calls fetchRank, so the worker thread's result reaches the
		// callback on that thread's Looper; the no-argument Handler constructor requires that
		// thread to have a Looper, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.onRank((ChallengeResult) msg.obj);
			}
		};

		// A category already in the map is answered with no date check, so it stays in use for the
		// life of this loader.
		if (rankings.containsKey(category)) {
			// return from memory.
			callback.onRank(rankings.get(category).findEntry(score));
		} else {
			// Check rank cache.
			RankingData cached = loadRanking(category);
			// The version must equal today's date string exactly; a file written on an earlier day
			// falls through to a network fetch.
			if (cached != null
					&& cached.version.equals(DateUtil.getTodayDate())) {
				// Cache is valid.
				rankings.put(category, cached);

				callback.onRank(rankings.get(category).findEntry(score));
			} else {
				// Cache is not valid.
				// Check Network ability.
				if (!WordChallengeManager.getInstance(context).checkNetwork())
					return;

				new Thread() {
					public void run() {
						String request = buildRankingRequest(category);
						// Make digital signature here.
						final String signature = RequestSigner
								.buildSignature("https://quiz.example/api/RankingData");
						String authHeader = RequestSigner
								.buildAuthHeader(
										WordChallengeManager
												.getInstance(null).getClientId(),
										signature);
						SubmitResult result = client
								.submit("https://quiz.example/api/RankingData",
												request, authHeader);
						// Parse results;
						if (result.success) {
							RankingData rankingData = parseRanking(result.body);
							if (rankingData == null) {
								WordChallengeManager.getInstance(context)
										.showError("get ranking data error.");
								return;
							}
							// An empty reply is not written to disk but still replaces the
							// in-memory ranking, after which findEntry returns an empty
							// ChallengeResult.
							if (rankingData.entries.size() > 0)
								saveRanking(category, rankingData);
							rankings.remove(category); // replacing.
							rankings.put(category, rankingData);

							ChallengeResult userEntry = rankings.get(category)
									.findEntry(score);
							Message msg = handler.obtainMessage(0, userEntry);
							handler.sendMessage(msg);
						} else {
							WordChallengeManager.getInstance(context)
									.showError("get ranking data error.");
						}
					}
				}.start();
			}
		}
	}

	/**
	 * The session id is fixed at 111 and the category goes in verbatim as the Name parameter.
	 */
	private String buildRankingRequest(String category) {
		StringBuilder request = new StringBuilder(
				"<Message><SessionID>111</SessionID><ClientID>");
		request.append(WordChallengeManager.getInstance(null).getClientId());
		request.append("</ClientID><FuncName>RankingData</FuncName>");
		request.append("<ErrorMessage></ErrorMessage><Paras>");
		request.append("<Name>" + category + "</Name>");
		request.append("</Paras></Message>     ");

		return request.toString();
	}

	/**
	 * Each Rank element is read as Level, Score and Text: a Level tag creates the entry that
	 * following Score and Text tags fill, and the Rank end tag appends it. Returns null only on
	 * XML or IO errors; the version is stamped with today's date before parsing.
	 */
	private RankingData parseRanking(String xmlString) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(xmlString.getBytes()),
					"UTF-8");
			int eventType = parser.getEventType();
			RankingData ranking = new RankingData();
			ranking.updateVersion();
		    ChallengeResult rank = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String xmlTag = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					xmlTag = parser.getName();
					if ("Level".equalsIgnoreCase(xmlTag)) { // Map field.
						rank = new ChallengeResult();
						rank.level = Integer.valueOf(parser.nextText());
					} else if ("Score".equalsIgnoreCase(xmlTag)) {
						// Level must come before Score and Text within a Rank, since these write
						// into the entry the last Level created.
						rank.score = Integer.valueOf(parser.nextText());
					} else if ("Text".equalsIgnoreCase(xmlTag)) {
						rank.text = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					xmlTag = parser.getName();
					if ("Rank".equalsIgnoreCase(xmlTag)) {
						ranking.addEntry(rank);
					}
					break;
				}
				eventType = parser.next();
			}
			return ranking;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
