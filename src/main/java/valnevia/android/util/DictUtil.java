/*
 * Static helpers for the dictionary screens: a network check, URL host extraction, fetching and
 * parsing web results, pronunciation audio and character tests on words. Audio keeps one
 * MediaPlayer at a time in shared static fields; playAudio replaces it through stopAudio, and the
 * loading frame it shows is hidden again when preparation ends, an error occurs or playback stops.
 */
package valnevia.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import valnevia.android.query.parser.LexParser;
import valnevia.android.query.parser.SentParser;
import valnevia.android.query.parser.SuggParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictUtil {

	public static int getNetworkType(Context context) {
		int netType = Const.Web_State.NO_NET;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Wi-Fi is tested first, so it wins when both links are up; any exception during the
			// check, such as a missing NetworkInfo, counts as no network.
			if (conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				netType = Const.Web_State.WIFI;
			} else if (conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.CONNECTED) {
				netType = Const.Web_State.GPRS;
			} else {
				netType = Const.Web_State.NO_NET;
			}

		} catch (Exception e) {
			netType = Const.Web_State.NO_NET;
		}
		return netType;
	}

	public static String cutUrl(String sourceUrl) {
		int p = sourceUrl.indexOf("://");
		String returnStr = sourceUrl.substring(p >= 0 ? p + 3 : 7);
		int index = returnStr.indexOf("/");
		if (index >= 0) {
			returnStr = returnStr.substring(0, index);
		}
		return returnStr;
	}

	/**
	 * HttpUtil opens a stream for the URL and the matching parser turns it into result objects, as
	 * in the two fetchers below.
	 */
	public static LEX getLexOnWeb(String genRestUrl) {
		InputStream sourceStream = HttpUtil
				.getStreamFromURL(genRestUrl);
		return LexParser.getLex(sourceStream);
	}

	public static ArrayList<SENT_P> getSentsOnWeb(String genSentIndexRestUrl) {
		InputStream sourceStream = HttpUtil.getStreamFromURL(genSentIndexRestUrl);
		return SentParser.getSentences(sourceStream);
	}

	public static ArrayList<SUGG> getSuggsOnWeb(String genSuggUrl) {
		InputStream sourceStream = HttpUtil
				.getStreamFromURL(genSuggUrl);
		return SuggParser.getSugg(sourceStream);
	}

	//音标播放
	private static String lastAudioPath = null;
	/**
	 * isLoading stays true from prepareAsync until the prepared or error callback; together with
	 * lastAudioPath it lets playAudio ignore repeat taps on the same audio.
	 */
	private static boolean isLoading = false;
	public static MediaPlayer curPlayer = null;
	public static LinearLayout lastLoadingFrame = null;
	
	/**
	 * Does nothing without a current player; otherwise stops and releases it and clears the
	 * loading state and frame.
	 */
	public static void stopAudio() {
		if (curPlayer != null) {
			if (curPlayer.isPlaying()) {
				curPlayer.stop();
			}
			curPlayer.release();
			curPlayer = null;
			isLoading = false;
			if (lastLoadingFrame != null) {
				lastLoadingFrame.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static void playAudio(Context activity, String path, final LinearLayout loadingFrame) {
		// the same audio already loading or playing is left alone
		if (curPlayer == null || !path.equalsIgnoreCase(lastAudioPath) || (!isLoading && !curPlayer.isPlaying())) {
			isLoading = false;
			lastAudioPath = path;
			// The path is recorded before the old player is released; with no network only a toast
			// is shown and curPlayer stays null.
			stopAudio();
			if (DictUtil.getNetworkType(activity) == Const.Web_State.NO_NET) {
				CharSequence checkNetHint = UIString.getUIString(UIString.StrIndex.Web_Err);
				Toast.makeText(activity.getApplicationContext(), checkNetHint, Toast.LENGTH_LONG).show();
			} else {
				try {
					MediaPlayer mp = new MediaPlayer();
					// curPlayer and the frame are set before setDataSource so that if it throws,
					// stopAudio in the catch blocks releases this half-built player and hides its
					// frame.
					curPlayer = mp;
					lastLoadingFrame = loadingFrame;
					loadingFrame.setVisibility(View.VISIBLE);
					isLoading = true;
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(activity, Uri.parse(path));
					
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Shared state is cleared only when the failing player is still
							// current, so a late error from a replaced player cannot hide the new
							// one's frame; returning true marks the error handled.
							if (mp == curPlayer) {
								curPlayer = null;
								isLoading = false;
								loadingFrame.setVisibility(View.INVISIBLE);
							}
							mp.release();
							return true;
						}
					});
					mp.prepareAsync();
					mp.setOnPreparedListener(new OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							loadingFrame.setVisibility(View.INVISIBLE);
							isLoading = false;
							mp.start();
						}
					});
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					stopAudio();
				} catch (SecurityException e) {
					e.printStackTrace();
					stopAudio();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					stopAudio();
				} catch (IOException e) {
					e.printStackTrace();
					stopAudio();
				}
			}
		}
	}

	public static boolean isChinese(String str) {
		// The range U+0391 to U+FFE5 covers CJK ideographs but also Greek, Cyrillic and full-width
		// forms, and the class also admits a backspace; the whole string must match, so an empty
		// string gives false.
		Pattern p = Pattern.compile("[\u0391-\uffe5\b]+$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static boolean containsChinese(String str) {
		// Same range without backspace, but one matching character anywhere is enough.
		Pattern p = Pattern.compile("[\u0391-\uffe5]");
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * Null or empty input gives null; otherwise the one-argument encode uses the platform default
	 * charset and turns spaces into '+'.
	 */
	public static String urlString(String str) {
		if (str == null || str.isEmpty()) {
			return null;
		}
		return URLEncoder.encode(str);
	}

	/**
	 * Drops at most one non-letter from each end, so "hello," becomes hello and a lone "," becomes
	 * empty; an empty input throws at charAt(0).
	 */
	public static String cutWord(String src) {
		int left = 0;
		int right = src.length();
		char begin = src.charAt(0);
		if (!isLetter(begin)) {
			left++;
		}
		char end = src.charAt(src.length() - 1);
		if (!isLetter(end)) {
			right--;
		}
		if (left > right) {
			return "";
		}
		String dest = src.substring(left, right);
		return dest;
	}

	/**
	 * Only ASCII letters count, so cutWord treats accented or Chinese characters as non-letters.
	 */
	public static boolean isLetter(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDigit(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		} else {
			return false;
		}
	}
}
