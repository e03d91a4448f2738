/*
 * Holds user preferences as static fields shared across the app, with defaults set at class load.
 * saveSettings writes them to PreferenceStore as strings, and loadSettings reads them back,
 * parsing ints, booleans and a date. Loading must therefore run before the fields are relied on,
 * and saving after they change. The network rule combines networkOption with the connection type
 * reported by NetworkUtil.
 */
package evratix.android.module.personalization;

import android.content.Context;

import evratix.android.utility.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalizationSettings {
	/**
	 * Read by PreferenceStore.getContentTextSize and getUrlTextSize: 0 gives mid, 1 small, 2
	 * large, and any other value mid.
	 */
	public static int contentFontSizeIndex = 0;

	/**
	 * Read by getPosTextSize with the same mapping: 0 mid, 1 small, 2 large, anything else mid.
	 */
	public static int posTextSizeIndex = 0;

	public static boolean smartSuggestion = true;

	public static boolean floatingWindowOn = false;

	public static boolean quickSearchOn = true;

	public static class DisplayOption
	{
		public final static int FIRST = 0;
		public final static int SECOND = 1;
	}

	public static class ReadingModeOption
	{
		public final static int FIRST = 0;
		public final static int SECOND = 1;
	}

	public static class SearchModeOption
	{
		public final static int FIRST = 0;
		public final static int SECOND = 1;
		public final static int THIRD = 2;
	}

	/**
	 * Read by LocaleHelper: 0 selects Locale.CHINA, 1 selects Locale.ENGLISH, and other values
	 * change nothing.
	 */
	public static int languageOption = 0;

    public static class NetworkOption
    {
        public final static int ALL = 0;
        public final static int WIFI = 1;
    }
    /**
     * Defaults to WIFI, so until a stored value says ALL, only Wi-Fi connections pass
     * isNetworkTypeAllowed.
     */
    public static int networkOption = NetworkOption.WIFI;

	public static int wrVoiceOption = 1;

	public static int sttPronounceOption = 1;

	public static boolean msaFirstShown = false;

	public static boolean msaSecondShown = false;

	public static boolean settingGuideEnable = true;

	/**
	 * ALL accepts any type except NETWORK_NONE, and WIFI accepts only NETWORK_WIFI. A
	 * networkOption matching neither constant falls through to false. For example, with
	 * networkOption 1 (WIFI), a non-Wi-Fi type returns false while NETWORK_WIFI returns true.
	 */
	public static boolean isNetworkTypeAllowed(int networkType) {
		if (networkOption == NetworkOption.ALL && networkType != NetworkUtil.NETWORK_NONE) {
			return true;
		} else if (networkOption == NetworkOption.WIFI && networkType == NetworkUtil.NETWORK_WIFI) {
            return true;
        }
		return false;
	}

	/**
	 * Returns false on NETWORK_NONE before consulting the option, then applies
	 * isNetworkTypeAllowed to the current type.
	 */
	public static boolean isNetworkAllowed(Context ctx) {
		int typeId = NetworkUtil.getNetworkType(ctx);
		if (typeId == NetworkUtil.NETWORK_NONE) {
			return false;
		}
		return isNetworkTypeAllowed(typeId);
	}

	public static boolean hideDisclaimer = false;

	public static int startupTimes = 0;

	public static boolean showReviewDialog = true;

	/**
	 * These plain strings are persisted without conversion, and loadSettings replaces them only
	 * when their key exists.
	 */
	public static String userName = "";
	public static String userEmail = "";
	public static String userImage = "";

	public static int hisCount = 0;
	public static String lastUid = "";
	public static int userId = 0;

	public static boolean haveShownLogin = false;
	public static boolean wordEmbeddingHomeShown = false;
	public static boolean autoCollectQuery = false;
	public static boolean dailySentenceEffect = true;
	public static boolean monitorClipboard = true;
    public static boolean enableDiffAppSearch = true;
    public static boolean enableChineseDiffAppSearch = true;

	public static String clipboardData = "";
	public static String clipboardDataInAs = "";

	public static String clipboardTranslate = "";

	/**
	 * This single formatter, with the pattern yyyy-MM-dd, both writes and parses
	 * appRecDownloadDate, so saved text and parsed text follow the same pattern.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static Date appRecDownloadDate = new Date(2014, 1, 1);

	/**
	 * Writes every field as text: ints and booleans through String.valueOf, strings as they are,
	 * and appRecDownloadDate through dateFormat. Each putString commits separately. Key names here
	 * must match loadSettings exactly, including mixed casing such as "clipboardDatainAS" and
	 * "lastUID".
	 */
	public static void saveSettings(Context ctx) {
		PreferenceStore pref = PreferenceStore.getInstance(ctx);

		pref.putString("ContentFontSizeIndex",
				String.valueOf(contentFontSizeIndex));

		pref.putString("smartSuggestion",
				String.valueOf(smartSuggestion));

		pref.putString("floatingWindowOn",
				String.valueOf(floatingWindowOn));

		pref.putString("quickSearchOn",
				String.valueOf(quickSearchOn));

		pref.putString("LanguageOption",
				String.valueOf(languageOption));

		pref.putString("NetworkOption",
				String.valueOf(networkOption));

		pref.putString("WrVoiceOption",
				String.valueOf(wrVoiceOption));

		pref.putString("SttPronounceOption",
				String.valueOf(sttPronounceOption));

		pref.putString("HideDisclaimer",
				String.valueOf(hideDisclaimer));

		pref.putString("StartupTimes",
				String.valueOf(startupTimes));

		pref.putString("hisCount",
				String.valueOf(hisCount));

		pref.putString("showReviewDialog",
				String.valueOf(showReviewDialog));

		pref.putString("UserName", userName);
		pref.putString("UserEmail", userEmail);
		pref.putString("UserImage", userImage);
		pref.putString("lastUID", lastUid);

		// The date is stored at day resolution, so any time of day is lost on reload.
		pref.putString("AppRec_downloadDate", dateFormat.format(appRecDownloadDate));
		pref.putString("haveShownLogin", String.valueOf(haveShownLogin));
		pref.putString("wordEmbeddingHomeShown", String.valueOf(wordEmbeddingHomeShown));
		pref.putString("autoCollectQuery", String.valueOf(autoCollectQuery));
		pref.putString("dailySentenceEffect", String.valueOf(dailySentenceEffect));

		pref.putString("clipboardData", clipboardData);
		pref.putString("clipboardDatainAS", clipboardDataInAs);
		pref.putString("monitorClipboard", String.valueOf(monitorClipboard));
		pref.putString("clipboardTranslate", clipboardTranslate);
        pref.putString("enableDiffAppSearch", String.valueOf(enableDiffAppSearch));
        pref.putString("enableChineseDiffAppSearch", String.valueOf(enableChineseDiffAppSearch));

		pref.putString("MSAFirstShown", String.valueOf(msaFirstShown));
		pref.putString("MSASecondShown", String.valueOf(msaSecondShown));
		pref.putString("SettingGuideEnable", String.valueOf(settingGuideEnable));
	}

	/**
	 * Assigns a field only when its key is stored, so missing keys keep the defaults above. All
	 * reads share one try block, so the first parse failure ends loading silently. Fields read
	 * before the failure keep their loaded values, and all later fields keep their current values.
	 */
	public static void loadSettings(Context ctx)
	{
		try {
			PreferenceStore pref = PreferenceStore.getInstance(ctx);

			if (pref.hasKey("ContentFontSizeIndex")) {

				contentFontSizeIndex = Integer.parseInt(pref
						.getString("ContentFontSizeIndex"));
			}

			if (pref.hasKey("smartSuggestion")) {
				// Boolean.parseBoolean gives true only for "true" in any case; other stored text
				// yields false rather than an error, unlike the Integer fields.
				smartSuggestion = Boolean
						.parseBoolean(pref.getString("smartSuggestion"));
			}

			if (pref.hasKey("floatingWindowOn")) {
				floatingWindowOn = Boolean
						.parseBoolean(pref.getString("floatingWindowOn"));
			}

			if (pref.hasKey("quickSearchOn")) {
				quickSearchOn = Boolean
						.parseBoolean(pref.getString("quickSearchOn"));
			}

			if (pref.hasKey("LanguageOption")) {
				languageOption = Integer.parseInt(pref
						.getString("LanguageOption"));
			}

			if (pref.hasKey("NetworkOption")) {
				networkOption = Integer.parseInt(pref
						.getString("NetworkOption"));
			}

			if (pref.hasKey("WrVoiceOption")) {
				wrVoiceOption = Integer.parseInt(pref
						.getString("WrVoiceOption"));
			}

			if (pref.hasKey("SttPronounceOption")) {
				sttPronounceOption = Integer.parseInt(pref
						.getString("SttPronounceOption"));
			}

			if (pref.hasKey("HideDisclaimer")) {
				hideDisclaimer = Boolean.parseBoolean(pref
						.getString("HideDisclaimer"));
			}

			// The value is stored as decimal text; a number outside int range makes parseInt throw
			// and ends loading.
			if (pref.hasKey("StartupTimes")) {
				startupTimes = Integer.parseInt(pref
						.getString("StartupTimes"));
			}

			if (pref.hasKey("hisCount")) {
				hisCount = Integer.parseInt(pref
						.getString("hisCount"));
			}

			if (pref.hasKey("showReviewDialog")) {
				showReviewDialog = Boolean.parseBoolean(pref
						.getString("showReviewDialog"));
			}


			if (pref.hasKey("UserName")) {
				userName = pref.getString("UserName");
			}
			if (pref.hasKey("UserEmail")) {
				userEmail = pref.getString("UserEmail");
			}
			if (pref.hasKey("UserImage")) {
				userImage = pref.getString("UserImage");
			}
			if (pref.hasKey("lastUID")) {
				lastUid = pref.getString("lastUID");
			}

			if (pref.hasKey("AppRec_downloadDate")) {
				// dateFormat.parse throws ParseException on text that does not match yyyy-MM-dd,
				// which stops every later read.
				appRecDownloadDate = dateFormat.parse(pref.getString("AppRec_downloadDate"));
			}
			if (pref.hasKey("haveShownLogin")) {
				haveShownLogin = Boolean.parseBoolean(pref.getString("haveShownLogin"));
			}
			if (pref.hasKey("wordEmbeddingHomeShown")) {
				wordEmbeddingHomeShown = Boolean.parseBoolean(pref.getString("wordEmbeddingHomeShown"));
			}
			if (pref.hasKey("autoCollectQuery")) {
				autoCollectQuery = Boolean.parseBoolean(pref.getString("autoCollectQuery"));
			}
			if (pref.hasKey("dailySentenceEffect")) {
				dailySentenceEffect = Boolean.parseBoolean(pref.getString("dailySentenceEffect"));
			}

			if (pref.hasKey("clipboardData")) {
				clipboardData = pref.getString("clipboardData");
			}

			if (pref.hasKey("clipboardDatainAS")) {
				clipboardDataInAs = pref.getString("clipboardDatainAS");
			}

			if (pref.hasKey("monitorClipboard")) {
				monitorClipboard = Boolean.parseBoolean(pref.getString("monitorClipboard"));
			}

			if (pref.hasKey("clipboardTranslate")) {
				clipboardTranslate = pref.getString("clipboardTranslate");
			}

            if (pref.hasKey("enableDiffAppSearch")) {
                enableDiffAppSearch = Boolean.parseBoolean(pref.getString("enableDiffAppSearch"));
            }
            if (pref.hasKey("enableChineseDiffAppSearch")) {
                enableChineseDiffAppSearch = Boolean.parseBoolean(pref.getString("enableChineseDiffAppSearch"));
            }

			if (pref.hasKey("MSAFirstShown")) {
				msaFirstShown = Boolean.parseBoolean(pref.getString("MSAFirstShown"));
			}
			if (pref.hasKey("MSASecondShown")) {
				msaSecondShown = Boolean.parseBoolean(pref.getString("MSASecondShown"));
			}
			if (pref.hasKey("SettingGuideEnable")) {
				settingGuideEnable = Boolean.parseBoolean(pref.getString("SettingGuideEnable"));
			}

		} catch (Exception ex) {
		}
	}
}
